// Stand-in for the Bukkit API's InventoryClickEvent: a click on one raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int slot;
    private final Inventory clicked;
    private final InventoryAction action;
    private final boolean shift;
    private boolean cancelled;

    /**
     * Bukkit derives the clicked inventory and slot index from a raw slot through the view; this
     * stub takes both as given, unconverted.
     */
    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, InventoryAction action, boolean shift) {
        super(view);
        this.clicked = clicked;
        this.slot = slot;
        this.action = action;
        this.shift = shift;
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public InventoryAction getAction() { return action; }
    public boolean isShiftClick() { return shift; }

    public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(slot); }

    public void setCurrentItem(ItemStack item) {
        if (clicked != null) clicked.setItem(slot, item);
    }

    public ItemStack getCursor() { return transaction.getPlayer().getItemOnCursor(); }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
