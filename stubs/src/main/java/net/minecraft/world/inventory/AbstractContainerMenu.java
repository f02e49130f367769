// Stand-in for the server's AbstractContainerMenu: an open menu's id, slots, state id and Bukkit view.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import org.bukkit.inventory.InventoryView;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public boolean checkReachable = true;
    private final List<Slot> slots = new ArrayList<>();
    private int stateId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract InventoryView getBukkitView();

    protected abstract Player owner();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    /**
     * Sends one set-slot packet per slot; the server sends one set-content packet with all slots
     * and the carried item.
     */
    public void sendAllDataToRemote() {
        if (!(owner() instanceof ServerPlayer player)) return;
        int state = incrementStateId();
        for (int i = 0; i < slots.size(); i++) {
            player.connection.send(new ClientboundContainerSetSlotPacket(containerId, state, i, slots.get(i).getItem()));
        }
    }

    /**
     * Empty here; the server's version returns the carried item to the player.
     */
    public void removed(Player player) {
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
        }
    }
}
