// Stand-in for Nexo's ItemBuilder: builds a fresh item for its id.
package com.nexomc.nexo.items;

import org.bukkit.craftbukkit.OtherPlugins;
import org.bukkit.inventory.ItemStack;

public final class ItemBuilder {
    private final String id;

    public ItemBuilder(String id) {
        this.id = id;
    }

    public ItemStack build() {
        return OtherPlugins.customItem("Nexo", id);
    }
}
