/*
 * Defines the operations a custom anvil inventory exposes: access to its Bukkit inventory, setting
 * the left, right and result slots, refreshing its title, and holding the text typed into it.
 */
package ru.cysara.playerprofile

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

interface CustomAnvilContainer {
    fun getBukkitInventory(): Inventory
    fun setItemLeft(item: ItemStack?)
    fun setItemRight(item: ItemStack?)
    fun setItemResult(item: ItemStack?)
    fun setItemAuto(slot: Int, item: ItemStack?)
    fun updateTitle()
    var textWriting: String?
}
