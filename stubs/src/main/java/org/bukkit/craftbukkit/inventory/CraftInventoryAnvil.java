// Stand-in for CraftBukkit's CraftInventoryAnvil: the Bukkit AnvilInventory over an anvil menu's three slots.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;

public class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
    private static final int SIZE = 3;

    private final AbstractContainerMenu menu;
    private int repairCost;
    private int maximumRepairCost = 40;

    public CraftInventoryAnvil(AbstractContainerMenu menu) {
        super(null, SIZE, InventoryType.ANVIL, "Repair & Name");
        this.menu = menu;
    }

    public AbstractContainerMenu getMenu() {
        return menu;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public InventoryType getType() {
        return InventoryType.ANVIL;
    }

    @Override
    public org.bukkit.inventory.ItemStack getItem(int index) {
        ItemStack item = menu.getSlot(index).getItem();
        // A copy is returned, so changing it does not touch the slot, unlike CraftBukkit's mirror
        // item.
        return item.isEmpty() ? null : CraftItemStack.asBukkitCopy(item);
    }

    @Override
    public void setItem(int index, org.bukkit.inventory.ItemStack item) {
        menu.getSlot(index).set(CraftItemStack.asNMSCopy(item));
    }

    /**
     * Kept only in this field, not in the anvil menu's cost as in CraftBukkit.
     */
    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int repairCost) {
        this.repairCost = repairCost;
    }

    @Override
    public int getMaximumRepairCost() {
        return maximumRepairCost;
    }

    @Override
    public void setMaximumRepairCost(int maximumRepairCost) {
        this.maximumRepairCost = maximumRepairCost;
    }
}
