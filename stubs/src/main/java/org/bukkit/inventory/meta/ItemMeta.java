// Stand-in for the Bukkit API's ItemMeta: name, lore, flags and other extra data of an item.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Declares only a subset of Bukkit's ItemMeta; attribute modifiers and persistent data access are
 * absent.
 */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    List<String> getLore();

    void setLore(List<String> lore);

    void addItemFlags(ItemFlag... flags);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    ItemMeta clone();
}
