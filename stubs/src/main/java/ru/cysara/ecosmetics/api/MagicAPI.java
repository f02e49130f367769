// Stand-in for ECosmetics' MagicAPI: the cosmetic a player has equipped, from standin.yml `cosmetics`.
package ru.cysara.ecosmetics.api;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.OtherPlugins;
import org.bukkit.inventory.ItemStack;

public final class MagicAPI {
    private MagicAPI() {
    }

    public static ItemStack getEquipped(OfflinePlayer player, CosmeticType type) {
        return player == null ? null : OtherPlugins.cosmetic("ECosmetics", player.getName(), type.standInKey(), type.name());
    }
}
