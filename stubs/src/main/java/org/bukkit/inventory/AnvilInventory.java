// Stand-in for the Bukkit API's AnvilInventory: the top inventory of an anvil view.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    int getRepairCost();

    void setRepairCost(int levels);

    int getMaximumRepairCost();

    void setMaximumRepairCost(int levels);
}
