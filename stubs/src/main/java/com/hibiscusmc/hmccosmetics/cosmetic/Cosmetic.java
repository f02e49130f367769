// Stand-in for HMCCosmetics' Cosmetic: the cosmetic a user wears in a slot.
package com.hibiscusmc.hmccosmetics.cosmetic;

public class Cosmetic {
    private final CosmeticSlot slot;

    public Cosmetic(CosmeticSlot slot) {
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "Cosmetic[" + slot + "]";
    }
}
