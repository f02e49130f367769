// Stand-in for the Bukkit API's Inventory: numbered slots holding items.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryType getType();

    InventoryHolder getHolder();

    int firstEmpty();
}
