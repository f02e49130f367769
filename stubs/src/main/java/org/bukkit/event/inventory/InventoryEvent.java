// Stand-in for the Bukkit API's InventoryEvent: an event on an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected final InventoryView transaction;

    protected InventoryEvent(InventoryView view) { this.transaction = view; }

    public Inventory getInventory() { return transaction.getTopInventory(); }
}
