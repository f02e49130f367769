/*
 * Collects a player's cosmetic items for display. The helmet and the off-hand item come from the
 * online player's real inventory. Every other slot is asked of MagicAPI by its CosmeticType.
 */
package ru.cysara.playerprofile.providers

import org.bukkit.OfflinePlayer
import org.bukkit.inventory.ItemStack
import ru.cysara.ecosmetics.api.CosmeticType
import ru.cysara.ecosmetics.api.MagicAPI

class ECosmetics {

    /**
     * Returns null when the player is not online, because player.player is then null.
     */
    fun getHelmet(player: OfflinePlayer): ItemStack? {
        return player.player?.inventory?.helmet
    }

    fun getHat(player: OfflinePlayer?): ItemStack? {
        // A null player short-circuits to null without calling MagicAPI.
        return if (player == null) null else MagicAPI.getEquipped(player, CosmeticType.HAT)
    }

    fun getWalkingStick(player: OfflinePlayer?): ItemStack? {
        return if (player == null) null else MagicAPI.getEquipped(player, CosmeticType.WALKING_STICK)
    }

    fun getBackPack(player: OfflinePlayer?): ItemStack? {
        return if (player == null) null else MagicAPI.getEquipped(player, CosmeticType.BAG)
    }

    fun getOffHand(player: OfflinePlayer): ItemStack? {
        return player.player?.inventory?.itemInOffHand
    }

    fun getBalloon(player: OfflinePlayer?): ItemStack? {
        return if (player == null) null else MagicAPI.getEquipped(player, CosmeticType.BALLOON)
    }

    fun getSpray(player: OfflinePlayer?): ItemStack? {
        return if (player == null) null else MagicAPI.getEquipped(player, CosmeticType.SPRAY)
    }
}
