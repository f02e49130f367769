// Stand-in for Nexo's NexoItemsLoadedEvent: fired when Nexo has (re)loaded its items.
package com.nexomc.nexo.api.events;

import org.bukkit.event.Event;

public class NexoItemsLoadedEvent extends Event {
}
