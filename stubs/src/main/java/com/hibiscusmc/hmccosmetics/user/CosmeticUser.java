// Stand-in for HMCCosmetics' CosmeticUser: what one player wears, from standin.yml `cosmetics`.
package com.hibiscusmc.hmccosmetics.user;

import com.hibiscusmc.hmccosmetics.cosmetic.Cosmetic;
import com.hibiscusmc.hmccosmetics.cosmetic.CosmeticSlot;
import org.bukkit.craftbukkit.OtherPlugins;
import org.bukkit.inventory.ItemStack;

public class CosmeticUser {
    private final String playerName;

    public CosmeticUser(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Returns a new Cosmetic on each call, unlike HMCCosmetics, which returns the one equipped.
     */
    public Cosmetic getCosmetic(CosmeticSlot slot) {
        return getUserCosmeticItem(slot) == null ? null : new Cosmetic(slot);
    }

    public ItemStack getUserCosmeticItem(CosmeticSlot slot) {
        String standInKey = switch (slot) {
            case HELMET -> "HAT";
            case OFFHAND -> "WALKING_STICK";
            default -> slot.name();
        };
        return OtherPlugins.cosmetic("HMCCosmetics", playerName, standInKey, slot.name());
    }
}
