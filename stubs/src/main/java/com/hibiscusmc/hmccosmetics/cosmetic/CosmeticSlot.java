// Stand-in for HMCCosmetics' CosmeticSlot: where a cosmetic is worn.
package com.hibiscusmc.hmccosmetics.cosmetic;

public enum CosmeticSlot {
    HELMET,
    CHESTPLATE,
    LEGGINGS,
    BOOTS,
    BACKPACK,
    OFFHAND,
    BALLOON
}
