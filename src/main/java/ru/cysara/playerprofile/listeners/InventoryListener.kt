/*
 * Sends players' inventory click, drag and close events either to their open status menu or to a
 * ProfileMenu holder. A status menu is recognised by comparing its handle with the event's top
 * inventory, and this check runs first, so a ProfileMenu never sees events meant for a status
 * menu. A ProfileMenu is recognised by the type of the inventory holder. Drags are cancelled in
 * both kinds of menu, but close events are passed only to the status menu.
 */
package ru.cysara.playerprofile.listeners

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryType
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.ProfileMenu
import ru.cysara.playerprofile.inventories.handlers.StatusMenu

class InventoryListener : Listener {

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        // Clickers that are not Player instances are ignored.
        val player = event.whoClicked as? Player ?: return
        val playerData = PlayerData.getPlayer(player)
        val currentInventory = event.inventory
        val holder = currentInventory.holder

        
        playerData.statusMenu?.let {
            if (it.handle == currentInventory) {
                // Cancelling before any dispatch also blocks item moves from clicks in the
                // player's own inventory below the menu.
                event.isCancelled = true
                val clickedInventory = event.clickedInventory
                // A null clickedInventory means the click was outside the window, so only clicks
                // in the menu's own slots reach its handler.
                if (clickedInventory != null && clickedInventory.type != InventoryType.PLAYER) {
                    it.onClick(event)
                }
                // The early return keeps this event from also reaching a ProfileMenu holder.
                return
            }
        }

        if (holder is ProfileMenu) {
            holder.onClick(event)
        }
    }

    @EventHandler
    fun onDrag(event: InventoryDragEvent) {
        val player = event.whoClicked as? Player ?: return
        val playerData = PlayerData.getPlayer(player)
        val currentInventory = event.inventory
        val holder = currentInventory.holder


        if (playerData.statusMenu?.handle == currentInventory) {
            event.isCancelled = true
            return
        }

        if (holder is ProfileMenu) {
            event.isCancelled = true
        }
    }

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        val playerData = PlayerData.getPlayer(player)
        val currentInventory = event.inventory

        playerData.statusMenu?.let {
            if (it.handle == currentInventory) {
                it.onClose(event)
            }
        }
    }
}
