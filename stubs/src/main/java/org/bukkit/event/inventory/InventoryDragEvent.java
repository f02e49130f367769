// Stand-in for the Bukkit API's InventoryDragEvent (the stand-in has no drag line; the type is listened for).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view) { super(view); }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
