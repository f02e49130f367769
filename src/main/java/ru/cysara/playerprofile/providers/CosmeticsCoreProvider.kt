/*
 * Returns the GUI model item of a player's equipped CosmeticsCore cosmetic, chosen by type; the
 * three getters each fix one type.
 */
package ru.cysara.playerprofile.providers

import dev.lone.cosmeticscore.api.temporary.CosmeticType
import dev.lone.cosmeticscore.api.temporary.CosmeticsCoreApi
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

class CosmeticsCoreProvider {
    fun getCosmeticItem(player: Player, type: CosmeticType): ItemStack? {
        // Returns null when the API gives no accessors or none matches; the first accessor of that
        // type wins.
        val accessors = CosmeticsCoreApi.getEquippedCosmeticsAccessors(player) ?: return null
        return accessors.firstOrNull { it.type == type }?.getGuiModelItem()
    }

    fun getHat(player: Player) = getCosmeticItem(player, CosmeticType.HAT)

    fun getBackpack(player: Player) = getCosmeticItem(player, CosmeticType.BODY_ITEM)

    fun getBalloon(player: Player) = getCosmeticItem(player, CosmeticType.BALLOON)
}
