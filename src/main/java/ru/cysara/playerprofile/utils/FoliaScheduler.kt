/*
 * Holds one SchedulerImplementation that is supplied at runtime, and forwards every scheduling
 * call to it through impl(). setImplementation must run before any run method or isFolia; until
 * then each call throws IllegalStateException. Calls return a nullable Task handle that callers
 * can cancel or query.
 */
package ru.cysara.playerprofile.utils

import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.plugin.Plugin

/**
 * Scheduler facade that delegates every call to the implementation
 * registered through setImplementation.
 */
object FoliaScheduler {
    
    /**
     * Handle for a scheduled task: cancel stops later runs, and isCancelled reports whether it was
     * stopped.
     */
    interface Task {
        fun cancel()
        fun isCancelled(): Boolean
    }

    /**
     * Null until setImplementation; calling that again replaces it for all later calls.
     */
    private var implementation: SchedulerImplementation? = null

    /**
     * Delays and periods are in ticks; the entity and location variants also take the target the
     * task is bound to.
     */
    interface SchedulerImplementation {
        fun run(plugin: Plugin?, runnable: Runnable?): Task?
        fun runLater(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): Task?
        fun runTimer(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): Task?
        fun runAsync(plugin: Plugin?, runnable: Runnable?): Task?
        fun runLaterAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): Task?
        fun runTimerAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): Task?
        fun runAtEntity(plugin: Plugin?, entity: Entity?, runnable: Runnable?): Task?
        fun runAtEntityLater(plugin: Plugin?, entity: Entity?, runnable: Runnable?, delayTicks: Long): Task?
        fun runAtLocation(plugin: Plugin?, location: Location?, runnable: Runnable?): Task?
        fun isFolia(): Boolean
    }

    /**
     * Every forwarding method goes through here, so a missing implementation fails at the first
     * call instead of silently doing nothing.
     */
    @Throws(IllegalStateException::class)
    private fun impl(): SchedulerImplementation {
        return implementation ?: throw IllegalStateException("FoliaScheduler implementation is not set! Make sure the plugin calls setImplementation in onEnable.")
    }
    
    fun setImplementation(implementation: SchedulerImplementation) {
        this.implementation = implementation
    }

    /**
     * Arguments pass through unchanged, nulls included; how they are handled is up to the
     * implementation.
     */
    fun run(plugin: Plugin?, runnable: Runnable?): Task? = impl().run(plugin, runnable)
    fun runLater(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): Task? = impl().runLater(plugin, runnable, delayTicks)
    fun runTimer(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): Task? = impl().runTimer(plugin, runnable, delayTicks, periodTicks)
    fun runAsync(plugin: Plugin?, runnable: Runnable?): Task? = impl().runAsync(plugin, runnable)
    fun runLaterAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): Task? = impl().runLaterAsync(plugin, runnable, delayTicks)
    fun runTimerAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): Task? = impl().runTimerAsync(plugin, runnable, delayTicks, periodTicks)
    fun runAtEntity(plugin: Plugin?, entity: Entity?, runnable: Runnable?): Task? = impl().runAtEntity(plugin, entity, runnable)
    fun runAtEntityLater(plugin: Plugin?, entity: Entity?, runnable: Runnable?, delayTicks: Long): Task? = impl().runAtEntityLater(plugin, entity, runnable, delayTicks)
    fun runAtLocation(plugin: Plugin?, location: Location?, runnable: Runnable?): Task? = impl().runAtLocation(plugin, location, runnable)

    /**
     * Also throws while no implementation is set, so it cannot be used to probe the platform
     * before setup.
     */
    fun isFolia(): Boolean = impl().isFolia()
}
