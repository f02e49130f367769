// Stand-in for the Bukkit API's Event: dispatched to @EventHandler methods by parameter type.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
