package ru.cysara.playerprofile.inventories

import kotlin.jvm.JvmField

import org.bukkit.inventory.ItemStack

/**
 * Holds the complete visual definition of a slot in a specific state.
 * This allows slots to dynamically change their ItemStack, conditions, model, or texture based on game state.
 */
class SlotState(
    @JvmField val conditions: List<String>?,
    @JvmField val itemStack: ItemStack?,
    @JvmField val onlineItemStack: ItemStack?,
    @JvmField val offlineItemStack: ItemStack?,
    @JvmField val actions: List<String>?,
    @JvmField val itemModel: String?,
    @JvmField val texture: String?
) {
    /**
     * Copy whose three ItemStacks are cloned, so changes to one copy's items never reach another;
     * the condition and action lists and the strings are shared.
     */
    val clone: SlotState
        get() = SlotState(
            conditions,
            itemStack?.clone(),
            onlineItemStack?.clone(),
            offlineItemStack?.clone(),
            actions,
            itemModel,
            texture
        )
}
