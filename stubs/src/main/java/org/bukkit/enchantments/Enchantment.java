// Stand-in for the Bukkit API's Enchantment: a few enchantments known by their key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = register("protection");
    public static final Enchantment SHARPNESS = register("sharpness");
    public static final Enchantment EFFICIENCY = register("efficiency");
    public static final Enchantment UNBREAKING = register("unbreaking");
    public static final Enchantment MENDING = register("mending");

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment register(String name) {
        Enchantment enchantment = new Enchantment(NamespacedKey.minecraft(name));
        BY_KEY.put(enchantment.key, enchantment);
        return enchantment;
    }

    public NamespacedKey getKey() {
        return key;
    }

    /**
     * Only the five keys registered above resolve; any other key, including real enchantments such
     * as fortune, gives null.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
