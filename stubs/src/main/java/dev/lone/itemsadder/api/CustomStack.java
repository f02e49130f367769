// Stand-in for ItemsAdder's CustomStack: a custom item by id, from standin.yml `items`.
package dev.lone.itemsadder.api;

import org.bukkit.craftbukkit.OtherPlugins;
import org.bukkit.inventory.ItemStack;

public class CustomStack {
    private final ItemStack itemStack;

    private CustomStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public static CustomStack getInstance(String namespacedId) {
        ItemStack item = OtherPlugins.customItem("ItemsAdder", namespacedId);
        return item == null ? null : new CustomStack(item);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
