/*
 * Reads the item shown for each HMCCosmetics slot of a player. Every public getter funnels into
 * getCosmeticItem with a fixed CosmeticSlot, so a missing user or an empty slot gives null.
 */
package ru.cysara.playerprofile.providers

import com.hibiscusmc.hmccosmetics.api.HMCCosmeticsAPI
import com.hibiscusmc.hmccosmetics.cosmetic.CosmeticSlot
import org.bukkit.OfflinePlayer
import org.bukkit.inventory.ItemStack

class HMCCosmeticsProvider {

    fun getHelmet(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.HELMET)
    }

    fun getChestplate(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.CHESTPLATE)
    }

    fun getLeggings(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.LEGGINGS)
    }

    fun getBoots(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.BOOTS)
    }

    fun getBackpack(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.BACKPACK)
    }

    fun getOffHand(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.OFFHAND)
    }

    fun getBalloon(player: OfflinePlayer): ItemStack? {
        return this.getCosmeticItem(player, CosmeticSlot.BALLOON)
    }

    /**
     * Returns null when HMCCosmetics has no user for the player's UUID. The user's cosmetic item
     * is fetched only when a cosmetic is equipped in that slot.
     */
    private fun getCosmeticItem(player: OfflinePlayer, slot: CosmeticSlot): ItemStack? {
        val user = HMCCosmeticsAPI.getUser(player.uniqueId) ?: return null
        return if (user.getCosmetic(slot) == null) null else user.getUserCosmeticItem(slot)
    }
}
