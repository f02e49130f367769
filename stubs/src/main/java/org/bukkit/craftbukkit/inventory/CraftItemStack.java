// Stand-in for CraftBukkit's CraftItemStack: converts between Bukkit items and the server's ItemStack.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.ItemStack;
import org.bukkit.Material;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        if (item == null || item.getType().isAir() || item.getAmount() <= 0) return ItemStack.EMPTY;
        return new ItemStack(item);
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack item) {
        org.bukkit.inventory.ItemStack copy = item.bukkitCopy();
        return copy == null ? new org.bukkit.inventory.ItemStack(Material.AIR) : copy;
    }
}
