// Stand-in for Nexo's NexoItems: item builders by id, from standin.yml `items`.
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;
import org.bukkit.craftbukkit.OtherPlugins;

public final class NexoItems {
    private NexoItems() {
    }

    public static ItemBuilder itemFromId(String id) {
        return OtherPlugins.customItem("Nexo", id) == null ? null : new ItemBuilder(id);
    }
}
