// Stand-in for HMCCosmetics' API entry: the cosmetics user of a known player.
package com.hibiscusmc.hmccosmetics.api;

import java.util.UUID;

import com.hibiscusmc.hmccosmetics.user.CosmeticUser;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.OtherPlugins;

public final class HMCCosmeticsAPI {
    private HMCCosmeticsAPI() {
    }

    public static CosmeticUser getUser(UUID uuid) {
        if (uuid == null || !OtherPlugins.installed("HMCCosmetics")) {
            return null;
        }
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name == null ? null : new CosmeticUser(name);
    }
}
