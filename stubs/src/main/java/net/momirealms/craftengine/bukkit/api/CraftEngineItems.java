// Stand-in for CraftEngine's CraftEngineItems: custom items by id, from standin.yml `items`.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.item.BukkitCustomItem;
import org.bukkit.craftbukkit.OtherPlugins;

public final class CraftEngineItems {
    private CraftEngineItems() {
    }

    public static BukkitCustomItem byId(String id) {
        return OtherPlugins.customItem("CraftEngine", id) == null ? null : new BukkitCustomItem(id);
    }
}
