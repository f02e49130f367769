/*
 * Chooses, once, whether the server is Folia and sends every scheduling call to one of two nested
 * implementations of FoliaScheduler.SchedulerImplementation. On Folia, calls go to the global
 * region, async, entity and region schedulers. Otherwise they go to the single Bukkit scheduler.
 * Tasks that come back are wrapped, so callers cancel and check them the same way on either
 * server. Every method returns null when plugin or runnable is null, and the Folia run and
 * runAtLocation paths also return null after they schedule.
 */
package ru.cysara.playerprofile.utils

import io.papermc.paper.threadedregions.scheduler.ScheduledTask

import java.util.concurrent.TimeUnit

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Entity
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitTask

class FoliaSchedulerImpl : FoliaScheduler.SchedulerImplementation {

    /**
     * Set up once when the class is first used, so every instance shares the same result.
     */
    companion object {
        // Folia is detected by the presence of its regionized server class
        private val IS_FOLIA = try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
    
    /**
     * Fixed in init. Every public method below only forwards to it, so which scheduler handles a
     * call never changes after construction.
     */
    private val delegate: FoliaScheduler.SchedulerImplementation
    
    init {
        delegate = if (IS_FOLIA) FoliaImplementation() else BukkitImplementation()
    }

    /**
     * Adapts a Folia ScheduledTask to FoliaScheduler.Task, passing cancel and the cancelled flag
     * straight through.
     */
    private class FoliaTaskWrapper(private val task: ScheduledTask) : FoliaScheduler.Task {
        override fun cancel() {
            task.cancel()
        }

        override fun isCancelled() = task.isCancelled
    }

    /**
     * The same adapter for a Bukkit task, so callers never need to know which server type made the
     * task.
     */
    private class BukkitTaskWrapper(private val task: BukkitTask) : FoliaScheduler.Task {
        override fun cancel() = task.cancel()

        override fun isCancelled() = task.isCancelled
    }

    /**
     * Reports the delegate's constant, which always equals IS_FOLIA.
     */
    override fun isFolia() = delegate.isFolia()
    
    override fun run(plugin: Plugin?, runnable: Runnable?) = delegate.run(plugin, runnable)
    
    override fun runLater(plugin: Plugin?, runnable: Runnable?, delayTicks: Long) = delegate.runLater(plugin, runnable, delayTicks)
    
    override fun runTimer(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long) = delegate.runTimer(plugin, runnable, delayTicks, periodTicks)
    
    override fun runAsync(plugin: Plugin?, runnable: Runnable?) = delegate.runAsync(plugin, runnable)
    
    override fun runLaterAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long) = delegate.runLaterAsync(plugin, runnable, delayTicks)
    
    override fun runTimerAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long) = delegate.runTimerAsync(plugin, runnable, delayTicks, periodTicks)
    
    override fun runAtEntity(plugin: Plugin?, entity: Entity?, runnable: Runnable?) = delegate.runAtEntity(plugin, entity, runnable)
    
    override fun runAtEntityLater(plugin: Plugin?, entity: Entity?, runnable: Runnable?, delayTicks: Long) = delegate.runAtEntityLater(plugin, entity, runnable, delayTicks)
    
    override fun runAtLocation(plugin: Plugin?, location: Location?, runnable: Runnable?) = delegate.runAtLocation(plugin, location, runnable)

    private class FoliaImplementation : FoliaScheduler.SchedulerImplementation {
        private val isFolia = true

        override fun isFolia() = isFolia

        // Runs the task on the global region scheduler.
        override fun run(plugin: Plugin?, runnable: Runnable?): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // execute gives back no handle, so callers get null here even though the task was
            // scheduled.
            Bukkit.getGlobalRegionScheduler().execute(plugin, runnable)
            return null
        }

        override fun runLater(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // region schedulers need a delay of at least one tick
            val safeDelay = if (delayTicks <= 0L) 1L else delayTicks
            // The lambda wraps the Runnable so it fits the scheduler's task-consumer parameter.
            // For example, a delay of 0 or -5 becomes 1, while 20 stays 20.
            val task = Bukkit.getGlobalRegionScheduler().runDelayed(plugin, { runnable.run() }, safeDelay)
            return FoliaTaskWrapper(task)
        }

        override fun runTimer(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            val safeDelay = if (delayTicks <= 0L) 1L else delayTicks
            // Only the first delay is raised to at least one tick. periodTicks is passed on
            // unchanged.
            val task = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, { runnable.run() }, safeDelay, periodTicks)
            return FoliaTaskWrapper(task)
        }

        override fun runAsync(plugin: Plugin?, runnable: Runnable?): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // Runs right away on the async scheduler, away from any region thread.
            val task = Bukkit.getAsyncScheduler().runNow(plugin, { runnable.run() })
            return FoliaTaskWrapper(task)
        }

        override fun runLaterAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // one tick is 50 ms
            val delayMs = delayTicks * 50L
            // Worked example: 20 ticks become 1000 ms. The delay is not clamped, so 0 ticks means
            // no wait.
            val task = Bukkit.getAsyncScheduler().runDelayed(plugin, { runnable.run() }, delayMs, TimeUnit.MILLISECONDS)
            return FoliaTaskWrapper(task)
        }

        override fun runTimerAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            val delayMs = delayTicks * 50L
            // Worked example: a 10-tick period becomes 500 ms, and a 5-tick delay becomes 250 ms.
            val periodMs = periodTicks * 50L
            val task = Bukkit.getAsyncScheduler().runAtFixedRate(plugin, { runnable.run() }, delayMs, periodMs, TimeUnit.MILLISECONDS)
            return FoliaTaskWrapper(task)
        }

        override fun runAtEntity(plugin: Plugin?, entity: Entity?, runnable: Runnable?): FoliaScheduler.Task? {
            if (plugin == null || entity == null || runnable == null) return null
            // The task follows the entity as it moves between regions. The third argument is the
            // retired callback, left null. If the entity scheduler returns null, ?.let passes that
            // null on instead of wrapping it.
            return entity.scheduler.run(plugin, { runnable.run() }, null)?.let { FoliaTaskWrapper(it) }
        }

        override fun runAtEntityLater(plugin: Plugin?, entity: Entity?, runnable: Runnable?, delayTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || entity == null || runnable == null) return null
            val safeDelay = if (delayTicks <= 0L) 1L else delayTicks
            // Uses the same at-least-one-tick clamp as runLater. The retired callback is null here
            // as well.
            return entity.scheduler.runDelayed(plugin, { runnable.run() }, null, safeDelay)?.let { FoliaTaskWrapper(it) }
        }

        override fun runAtLocation(plugin: Plugin?, location: Location?, runnable: Runnable?): FoliaScheduler.Task? {
            if (plugin == null || location == null || runnable == null) return null
            // Runs on whichever region owns the location. Like run, this gives back no handle, so
            // null is returned.
            Bukkit.getRegionScheduler().execute(plugin, location, runnable)
            return null
        }
    }

    private class BukkitImplementation : FoliaScheduler.SchedulerImplementation {
        private val isFolia = false

        override fun isFolia() = isFolia

        override fun run(plugin: Plugin?, runnable: Runnable?): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // Queues the task on the main server thread for the next tick.
            return BukkitTaskWrapper(Bukkit.getScheduler().runTask(plugin, runnable))
        }

        override fun runLater(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // Unlike the Folia path, delayTicks goes to Bukkit as it is, with no clamping.
            return BukkitTaskWrapper(Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks))
        }

        override fun runTimer(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            return BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks))
        }

        override fun runAsync(plugin: Plugin?, runnable: Runnable?): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // Runs on a Bukkit worker thread, so the task must not use main-thread-only game
            // state.
            return BukkitTaskWrapper(Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable))
        }

        override fun runLaterAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            // Delays are in ticks here, with no conversion to milliseconds.
            return BukkitTaskWrapper(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, runnable, delayTicks))
        }

        override fun runTimerAsync(plugin: Plugin?, runnable: Runnable?, delayTicks: Long, periodTicks: Long): FoliaScheduler.Task? {
            if (plugin == null || runnable == null) return null
            return BukkitTaskWrapper(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, runnable, delayTicks, periodTicks))
        }

        /**
         * There is one main thread, so the entity is ignored and the task runs as a plain run. A
         * null entity does not stop the call.
         */
        override fun runAtEntity(plugin: Plugin?, entity: Entity?, runnable: Runnable?): FoliaScheduler.Task? {
            return run(plugin, runnable)
        }

        override fun runAtEntityLater(plugin: Plugin?, entity: Entity?, runnable: Runnable?, delayTicks: Long): FoliaScheduler.Task? {
            // Turns into a plain delayed task. The entity is neither checked nor used, and the
            // delay is not clamped.
            return runLater(plugin, runnable, delayTicks)
        }

        /**
         * The location is ignored and the task runs on the main thread through run.
         */
        override fun runAtLocation(plugin: Plugin?, location: Location?, runnable: Runnable?): FoliaScheduler.Task? {
            return run(plugin, runnable)
        }
    }
}
