// Stand-in for CosmeticsCore's equipped-cosmetic accessor: its type and GUI model item.
package dev.lone.cosmeticscore.api.temporary;

import org.bukkit.inventory.ItemStack;

public class CosmeticAccessor {
    private final CosmeticType type;
    private final ItemStack guiModelItem;

    CosmeticAccessor(CosmeticType type, ItemStack guiModelItem) {
        this.type = type;
        this.guiModelItem = guiModelItem;
    }

    public CosmeticType getType() {
        return type;
    }

    public ItemStack getGuiModelItem() {
        return guiModelItem;
    }
}
