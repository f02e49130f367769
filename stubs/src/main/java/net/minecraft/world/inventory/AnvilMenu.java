// Stand-in for the server's AnvilMenu: the anvil; the client's rename text sets itemName and renames the result.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.bukkit.craftbukkit.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.meta.ItemMeta;

public class AnvilMenu extends ItemCombinerMenu {
    private static final String TITLE = "Repair & Name";

    private String itemName;
    private CraftInventoryView bukkitView;

    public AnvilMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(containerId, playerInventory, access);
    }

    /**
     * Always true; the server's version validates the name and can return false.
     */
    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    /**
     * Ignores the right input; the server's anvil also repairs, combines enchantments and charges
     * levels.
     */
    @Override
    protected ItemStack combine(ItemStack left, ItemStack right) {
        if (left.isEmpty()) return ItemStack.EMPTY;
        org.bukkit.inventory.ItemStack result = CraftItemStack.asBukkitCopy(left);
        if (itemName != null && !itemName.isBlank()) {
            ItemMeta meta = result.getItemMeta();
            meta.setDisplayName(itemName);
            result.setItemMeta(meta);
        }
        return CraftItemStack.asNMSCopy(result);
    }

    @Override
    public InventoryView getBukkitView() {
        if (bukkitView == null) {
            HumanEntity player = owner().getBukkitEntity();
            bukkitView = new CraftInventoryView(player, new CraftInventoryAnvil(this), player.getInventory(), TITLE);
        }
        return bukkitView;
    }
}
