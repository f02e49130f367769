// Stand-in for the server's InventoryMenu: the menu a player has open when no other is (its own inventory).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import org.bukkit.inventory.InventoryView;

public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        super(0);
        this.inventory = inventory;
    }

    @Override
    public InventoryView getBukkitView() {
        return owner().getBukkitEntity().getOpenInventory();
    }

    @Override
    protected Player owner() {
        return inventory.player;
    }
}
