// Stand-in for the server's CraftInventory: an Inventory over an ItemStack array.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;

    public CraftInventory(InventoryHolder holder, int size, InventoryType type, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.type = type;
        this.title = title;
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // The given ItemStack object itself is stored, not a copy as in CraftBukkit, so later
        // changes to it show up in this inventory.
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public InventoryType getType() { return type; }

    @Override
    public InventoryHolder getHolder() { return holder; }

    public String getTitle() { return title; }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < getSize(); i++) if (getItem(i) == null) return i;
        return -1;
    }
}
