/*
 * On quit, marks the player's data as offline, saves it through sql, removes the player from the
 * NMS handler and drops their vote cooldowns.
 */
package ru.cysara.playerprofile.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.Slot

class QuitListener : Listener {

    private val plugin = PlayerProfile.instance

    /**
     * LOWEST priority runs this handler before other quit handlers.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    fun onQuit(event: PlayerQuitEvent) {
        val player = event.player
        val pData = PlayerData.getPlayer(player)
        pData.isOnline = false
        // Safe calls make these steps silent no-ops if the plugin or its parts are unset.
        plugin?.sql?.savePlayer(player, true)
        plugin?.nmsHandler?.removePlayer(player)

        // Чистим кулдауны голосования при выходе игрока
        Slot.voteCooldowns.remove(player.uniqueId)
    }
}
