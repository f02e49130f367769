// Stand-in for CraftEngine's CraftEngineReloadEvent: fired when CraftEngine has reloaded.
package net.momirealms.craftengine.bukkit.api.event;

import org.bukkit.event.Event;

public class CraftEngineReloadEvent extends Event {
}
