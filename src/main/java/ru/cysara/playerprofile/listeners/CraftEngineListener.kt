/*
 * Reruns the plugin's post-startup initialization each time CraftEngine fires its reload event,
 * logging a notice first; it does nothing while the plugin instance is unset.
 */
package ru.cysara.playerprofile.listeners

import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import ru.cysara.playerprofile.PlayerProfile

/**
 * Перегружает меню ProfileMenu для поддержки CraftEngine.
 */
class CraftEngineListener : Listener {

    /**
     * MONITOR makes this run after every other priority's handlers for the same event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onCraftEngineReload(event: CraftEngineReloadEvent) {
        val plugin = PlayerProfile.instance ?: return
        
        plugin.logger.info("CraftEngine items loaded, reloading PlayerProfile menus...")
        
        plugin.performPostStartupInitialization()
    }
}
