// Stand-in for the server's player Inventory; its slots are the Bukkit player's inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Inventory {
    private static final int STORAGE_SIZE = 36;

    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Gives an item back to the player: into the first empty storage slot, else it is lost (dropped). */
    public void placeItemBackInInventory(ItemStack stack) {
        if (stack.isEmpty()) return;
        PlayerInventory inv = player.getBukkitEntity().getInventory();
        for (int i = 0; i < STORAGE_SIZE; i++) {
            org.bukkit.inventory.ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) {
                inv.setItem(i, CraftItemStack.asBukkitCopy(stack));
                return;
            }
        }
    }
}
