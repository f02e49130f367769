/*
 * When a player joins, marks their cached data as online and attaches the player object. It
 * injects the player into the NMS handler and, unless players are preloaded, loads the player's
 * stored data off the main thread.
 */
package ru.cysara.playerprofile.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler

class JoinListener : Listener {

    private val plugin = PlayerProfile.instance

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player
        val pData = PlayerData.getPlayer(player)
        pData.offlinePlayer = player
        pData.isOnline = true
        plugin!!.nmsHandler!!.injectPlayer(player)

        if (!plugin.isOfflinePlayers) {
            // In offline-players mode the data was already loaded in bulk, so no per-join load
            // runs.
            FoliaScheduler.runAsync(plugin) {
                plugin.sql.loadPlayer(player)
            }
        }

    }
}
