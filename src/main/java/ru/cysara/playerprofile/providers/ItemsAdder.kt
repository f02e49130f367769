/*
 * Adapts the ItemsAdder API: it turns a custom item id into its ItemStack, returning null for a
 * null, empty or unresolved id, and it replaces font-image tokens in text.
 */
package ru.cysara.playerprofile.providers

import dev.lone.itemsadder.api.CustomStack
import dev.lone.itemsadder.api.FontImages.FontImageWrapper
import org.bukkit.inventory.ItemStack

class ItemsAdder {

    fun getCustomItemStack(id: String?): ItemStack? {
        if (id.isNullOrEmpty()) return null
        return CustomStack.getInstance(id)?.itemStack
    }

    fun replaceFontImages(text: String): String = FontImageWrapper.replaceFontImages(text)
}
