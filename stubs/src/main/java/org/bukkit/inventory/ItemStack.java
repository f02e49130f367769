// Stand-in for the Bukkit API's ItemStack: a type, an amount and an optional meta, (de)serialisable as a plain map.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private CraftMetaItem meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.getType(), stack.getAmount());
        if (stack.hasItemMeta()) {
            setItemMeta(stack.getItemMeta());
        }
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? CraftMetaItem.forMaterial(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (type.isAir() || !(itemMeta instanceof CraftMetaItem craftMeta)) {
            return false;
        }
        // Any non-air material accepts any CraftMetaItem here, with skull data dropped when the
        // target is not a head; Bukkit's ItemStack returns false when the meta does not apply to
        // the material.
        CraftMetaItem copy = craftMeta.asMetaFor(type);
        meta = copy.isEmpty() ? null : copy;
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (meta == null) {
            meta = CraftMetaItem.forMaterial(type);
        }
        if (meta != null) {
            meta.addEnchant(enchantment, level, true);
        }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Bukkit also writes a data version under "v" and stores the meta object itself; this stub
        // writes no version and stores the meta's plain map.
        map.put("type", type.name());
        if (amount != 1) {
            map.put("amount", amount);
        }
        if (hasItemMeta()) {
            map.put("meta", meta.serialize());
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.valueOf(String.valueOf(args.get("type")));
        int amount = args.get("amount") instanceof Number number ? number.intValue() : 1;
        ItemStack stack = new ItemStack(type, amount);
        if (args.get("meta") instanceof Map<?, ?> metaMap) {
            stack.setItemMeta(CraftMetaItem.deserialize(metaMap));
        }
        return stack;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.getItemMeta()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack stack && amount == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
