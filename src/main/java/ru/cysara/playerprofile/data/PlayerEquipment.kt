/*
 * Keeps a snapshot of a player's armor, hand items and cosmetic items from the configured
 * cosmetics plugin. Armor fields are publicly settable, while hand and cosmetic fields change only
 * through the two update methods: one reads the live player and the other copies values passed in.
 */
package ru.cysara.playerprofile.data

import org.bukkit.inventory.ItemStack

import ru.cysara.playerprofile.PlayerProfile

class PlayerEquipment(
    private val playerData: PlayerData,
    var helmet: ItemStack? = null,
    var chestPlate: ItemStack? = null,
    var leggings: ItemStack? = null,
    var boots: ItemStack? = null
) {
    var mainHand: ItemStack? = null
        private set
    var hat: ItemStack? = null
        private set
    var backpack: ItemStack? = null
        private set
    var offhand: ItemStack? = null
        private set
    var balloon: ItemStack? = null
        private set
    var spray: ItemStack? = null
        private set
    var walkingStick: ItemStack? = null
        private set

    fun update() {
        // Leaves every field as it was when the player is offline or the plugin instance is
        // missing.
        val player = playerData.offlinePlayer?.player ?: return
        val pp = PlayerProfile.instance ?: return
        val equipment = player.equipment
        helmet = equipment.helmet
        chestPlate = equipment.chestplate
        leggings = equipment.leggings
        boots = equipment.boots
        mainHand = equipment.itemInMainHand
        offhand = equipment.itemInOffHand
        // Cosmetic slots are reset first, so an unknown provider type or an absent provider leaves
        // them empty rather than stale.
        hat = null
        backpack = null
        walkingStick = null
        balloon = null
        spray = null
        // Each provider fills a different subset: for example, COSMETICSCORE sets only hat,
        // backpack and balloon, so walkingStick and spray stay null.
        when (pp.cosmeticsProviderType) {
            "COSMETICSCORE" -> {
                if (pp.existCosmeticsCore()) {
                    hat = pp.cosmeticsCore?.getHat(player)
                    backpack = pp.cosmeticsCore?.getBackpack(player)
                    balloon = pp.cosmeticsCore?.getBalloon(player)
                }
            }

            "ECOSMETICS" -> {
                if (pp.existECosmetics()) {
                    hat = pp.eCosmetics?.getHat(player)
                    walkingStick = pp.eCosmetics?.getWalkingStick(player)
                    backpack = pp.eCosmetics?.getBackPack(player)
                    balloon = pp.eCosmetics?.getBalloon(player)
                    spray = pp.eCosmetics?.getSpray(player)
                }
            }

            "HMCCOSMETICS" -> {
                if (pp.existHMCCosmetics()) {
                    hat = pp.HMCCosmetics?.getHelmet(player)
                    backpack = pp.HMCCosmetics?.getBackpack(player)
                    // HMCCosmetics' off-hand cosmetic is stored as walkingStick, while offhand
                    // keeps the real off-hand item read above.
                    walkingStick = pp.HMCCosmetics?.getOffHand(player)
                    balloon = pp.HMCCosmetics?.getBalloon(player)
                }
            }
        }
    }

    fun update(
        helmet: ItemStack?,
        chestPlate: ItemStack?,
        leggings: ItemStack?,
        boots: ItemStack?,
        mainHand: ItemStack?,
        hat: ItemStack?,
        backpack: ItemStack?,
        offhand: ItemStack?,
        balloon: ItemStack?,
        spray: ItemStack?
    ) {
        this.helmet = helmet
        this.chestPlate = chestPlate
        this.leggings = leggings
        this.boots = boots
        this.mainHand = mainHand
        // Armor and main hand are assigned before this check, so they are applied even when the
        // plugin instance is missing.
        val pp = PlayerProfile.instance ?: return
        // Cosmetic slots are only kept when a cosmetics plugin is present
        if (pp.existECosmetics() || pp.existHMCCosmetics()) {
            // When neither plugin is present, the previous cosmetic values and offhand are kept
            // rather than cleared.
            this.hat = hat
            this.backpack = backpack
            this.offhand = offhand
            this.balloon = balloon
            this.spray = spray
        }
    }
}
