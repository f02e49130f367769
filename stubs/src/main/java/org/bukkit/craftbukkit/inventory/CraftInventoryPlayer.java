// Stand-in for the server's CraftInventoryPlayer: storage 0-35 (hotbar 0-8, held slot 0), boots 36,
// leggings 37, chest plate 38, helmet 39, off hand 40. Equipment getters give AIR when empty.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    /**
     * The main hand is fixed at slot 0 here. In Bukkit it follows the player's selected hotbar
     * slot (0-8), so code that changes the held slot has no effect on this stub.
     */
    public static final int BOOTS = 36, LEGGINGS = 37, CHEST = 38, HELMET = 39, OFF_HAND = 40, HELD = 0;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, 41, InventoryType.PLAYER, owner.getName());
    }

    /** First empty storage slot (0-35), or -1. */
    @Override
    public int firstEmpty() {
        for (int i = 0; i < 36; i++) if (getItem(i) == null) return i;
        return -1;
    }

    private ItemStack worn(int slot) {
        ItemStack item = getItem(slot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override public ItemStack getHelmet() { return worn(HELMET); }
    @Override public void setHelmet(ItemStack item) { setItem(HELMET, item); }
    @Override public ItemStack getChestplate() { return worn(CHEST); }
    @Override public void setChestplate(ItemStack item) { setItem(CHEST, item); }
    @Override public ItemStack getLeggings() { return worn(LEGGINGS); }
    @Override public void setLeggings(ItemStack item) { setItem(LEGGINGS, item); }
    @Override public ItemStack getBoots() { return worn(BOOTS); }
    @Override public void setBoots(ItemStack item) { setItem(BOOTS, item); }
    /**
     * Always reads slot 0, whichever hotbar slot the player selects, unlike Bukkit.
     */
    @Override public ItemStack getItemInMainHand() { return worn(HELD); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(HELD, item); }
    @Override public ItemStack getItemInOffHand() { return worn(OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }
}
