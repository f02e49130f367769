// Stand-in for ItemsAdder's ItemsAdderLoadDataEvent: fired when ItemsAdder (re)loads its data.
package dev.lone.itemsadder.api.Events;

import org.bukkit.event.Event;

public class ItemsAdderLoadDataEvent extends Event {
    public enum Cause {
        FIRST_LOAD,
        RELOAD
    }

    private final Cause cause;

    public ItemsAdderLoadDataEvent(Cause cause) {
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }
}
