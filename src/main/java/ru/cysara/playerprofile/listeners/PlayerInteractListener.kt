/*
 * Opens a target player's profile menu when another player right-clicks them while sneaking, but
 * only if the shift-open setting is on.
 */
package ru.cysara.playerprofile.listeners

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEntityEvent
import org.bukkit.inventory.EquipmentSlot
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData

class PlayerInteractListener(private val plugin: PlayerProfile) : Listener {

    @EventHandler
    fun onInteract(event: PlayerInteractEntityEvent) {
        if (!plugin.isShiftOpenProfile)
            return
        // This event fires once per hand, so skipping the off hand stops the menu from opening
        // twice.
        if (event.hand == EquipmentSlot.OFF_HAND)
            return
        if (event.rightClicked !is Player)
            return
        val target = event.rightClicked as Player
        // Players that carry NPC metadata are skipped.
        if (target.hasMetadata("NPC"))
            return
        val player = event.player
        if (!player.isSneaking)
            return

        val owner = PlayerData.getPlayer(target)
        // The menu is built from the target's data and shown to the clicking player.
        plugin.menuLoader!!.getProfileMenu(target)!!.create(plugin, owner, player)
    }
}
