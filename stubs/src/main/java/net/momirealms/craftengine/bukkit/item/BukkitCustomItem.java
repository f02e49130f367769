// Stand-in for CraftEngine's BukkitCustomItem: builds a fresh Bukkit item for its id.
package net.momirealms.craftengine.bukkit.item;

import org.bukkit.craftbukkit.OtherPlugins;
import org.bukkit.inventory.ItemStack;

public final class BukkitCustomItem {
    private final String id;

    public BukkitCustomItem(String id) {
        this.id = id;
    }

    public ItemStack buildBukkitItem() {
        return OtherPlugins.customItem("CraftEngine", id);
    }
}
