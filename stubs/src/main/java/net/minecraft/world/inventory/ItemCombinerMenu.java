// Stand-in for the server's ItemCombinerMenu: two input slots and a result slot (the anvil's base).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final Inventory playerInventory;
    protected final ContainerLevelAccess access;
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private ResultContainer resultSlots = new ResultContainer();

    protected ItemCombinerMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(containerId);
        this.playerInventory = playerInventory;
        this.access = access;
        // Adds only the two inputs and the result; the server's menu also adds the player's 36
        // inventory slots.
        addSlot(new Slot(inputSlots, 0));
        addSlot(new Slot(inputSlots, 1));
        addSlot(new Slot(resultSlots, 0));
    }

    /** What the result slot holds for these inputs. */
    protected abstract ItemStack combine(ItemStack left, ItemStack right);

    public void createResult() {
        resultSlots.setItem(0, combine(inputSlots.getItem(0), inputSlots.getItem(1)));
    }

    @Override
    protected Player owner() {
        return playerInventory.player;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }
}
