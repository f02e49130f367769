/*
 * Contract for a menu tied to one inventory type T: create builds the inventory for an owner and
 * viewer, and the menu then receives that inventory's open, click and close events and may expose
 * an anvil container it drives.
 */
package ru.cysara.playerprofile.inventories.handlers

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.inventory.Inventory

import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData

/**
 * Interface for menu logic handlers.
 */
interface IMenuHandler<T : Inventory> {
    fun create(plugin: PlayerProfile?, owner: PlayerData?, viewer: Player?): T?
    fun onClick(event: InventoryClickEvent?)
    fun onOpen(event: InventoryOpenEvent?)
    fun onClose(event: InventoryCloseEvent?)
    val customAnvilContainer: CustomAnvilContainer?
}
