// Stand-in for the server's CraftInventoryView: top inventory (raw slots 0..size-1) over the player's
// inventory (then 27 main storage slots 9-35, then the hotbar 0-8).
package org.bukkit.craftbukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;
    private final String title;

    public CraftInventoryView(HumanEntity player, Inventory top, Inventory bottom, String title) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }
    @Override public String getTitle() { return title; }

    /** The inventory a raw slot belongs to, or null when outside the view. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        return rawSlot - top.getSize() < 36 ? bottom : null;
    }

    /** The slot index inside getInventory(rawSlot). */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int k = rawSlot - top.getSize();
        return k < 27 ? k + 9 : k - 27;
    }
}
