// Stand-in for CraftBukkit's CraftMetaItem: the ItemMeta implementation, with its plain-map serialisation.
package org.bukkit.craftbukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Keeps only name, lore, flags, unbreakable, custom model data, item model and enchantments;
 * CraftBukkit's CraftMetaItem also keeps attribute modifiers, repair cost and a persistent data
 * container, which this stub neither stores nor serialises.
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private Integer customModelData;
    private NamespacedKey itemModel;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    /** The meta a fresh item of this material gets; null for air. */
    public static CraftMetaItem forMaterial(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        // Only player heads get their own meta kind here, and every other non-air material gets
        // the plain kind; CraftBukkit instead picks specialised metas for many more materials,
        // such as books, banners and potions.
        return material == Material.PLAYER_HEAD ? new CraftMetaSkull() : new CraftMetaItem();
    }

    /** A copy of this meta in the kind the material takes (skull data is kept only for heads). */
    public CraftMetaItem asMetaFor(Material material) {
        CraftMetaItem target = forMaterial(material);
        if (target == null) {
            return null;
        }
        if (target.getClass() == getClass()) {
            return clone();
        }
        target.copyCommon(this);
        return target;
    }

    private void copyCommon(CraftMetaItem from) {
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        flags = EnumSet.noneOf(ItemFlag.class);
        flags.addAll(from.flags);
        unbreakable = from.unbreakable;
        customModelData = from.customModelData;
        itemModel = from.itemModel;
        enchants = new LinkedHashMap<>(from.enchants);
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && !unbreakable
                && customModelData == null && itemModel == null && enchants.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("No custom model data; check hasCustomModelData first");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // This stub checks a fixed range of 1 to 255 for every enchantment, whereas CraftBukkit
        // checks each enchantment's own start and maximum level.
        if (!ignoreLevelRestriction && (level < 1 || level > 255)) {
            return false;
        }
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.copyCommon(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Plain serializable values only: strings, numbers, booleans, lists and maps. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", "UNSPECIFIC");
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(flag.name()));
            map.put("ItemFlags", names);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (itemModel != null) {
            map.put("item-model", itemModel.toString());
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.getKey().toString(), level));
            map.put("enchants", levels);
        }
        return map;
    }

    public static CraftMetaItem deserialize(Map<?, ?> map) {
        CraftMetaItem meta = "SKULL".equals(map.get("meta-type")) ? new CraftMetaSkull() : new CraftMetaItem();
        meta.read(map);
        return meta;
    }

    void read(Map<?, ?> map) {
        displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> list) {
            List<String> lines = new ArrayList<>();
            list.forEach(line -> lines.add(String.valueOf(line)));
            setLore(lines);
        }
        if (map.get("ItemFlags") instanceof List<?> list) {
            list.forEach(name -> flags.add(ItemFlag.valueOf(String.valueOf(name))));
        }
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("custom-model-data") instanceof Number number) {
            customModelData = number.intValue();
        }
        if (map.get("item-model") != null) {
            itemModel = NamespacedKey.fromString(String.valueOf(map.get("item-model")));
        }
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((key, level) -> {
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(key)));
                if (enchantment != null) {
                    enchants.put(enchantment, ((Number) level).intValue());
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftMetaItem other) || other.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && flags.equals(other.flags) && unbreakable == other.unbreakable
                && Objects.equals(customModelData, other.customModelData)
                && Objects.equals(itemModel, other.itemModel) && enchants.equals(other.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, unbreakable, customModelData, itemModel, enchants);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + serialize();
    }
}
