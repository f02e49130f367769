// Stand-in for CosmeticsCore's API: the cosmetics a player has equipped, from standin.yml `cosmetics`.
package dev.lone.cosmeticscore.api.temporary;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.OtherPlugins;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One accessor per type found in standin.yml; null for null player or absent CosmeticsCore.
 */
public final class CosmeticsCoreApi {
    private CosmeticsCoreApi() {
    }

    public static List<CosmeticAccessor> getEquippedCosmeticsAccessors(Player player) {
        if (player == null || !OtherPlugins.installed("CosmeticsCore")) {
            return null;
        }
        List<CosmeticAccessor> equipped = new ArrayList<>();
        for (CosmeticType type : CosmeticType.values()) {
            ItemStack item = OtherPlugins.cosmetic("CosmeticsCore", player.getName(), type.standInKey(), type.name());
            if (item != null) {
                equipped.add(new CosmeticAccessor(type, item));
            }
        }
        return equipped;
    }
}
