// Stand-in server part for the other plug-ins: their shared data from standin.yml, PlaceholderAPI's registry, their load events.
package org.bukkit.craftbukkit;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.nexomc.nexo.api.events.NexoItemsLoadedEvent;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class OtherPlugins {
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private OtherPlugins() {
    }

    public static void reset() {
        EXPANSIONS.clear();
    }

    /** The load event the named plug-in ("itemsadder", "nexo", "craftengine") fires; null for other names. */
    public static Event loadEvent(String plugin, boolean firstLoad) {
        return switch (plugin.toLowerCase(Locale.ROOT)) {
            case "itemsadder" -> new ItemsAdderLoadDataEvent(firstLoad
                    ? ItemsAdderLoadDataEvent.Cause.FIRST_LOAD : ItemsAdderLoadDataEvent.Cause.RELOAD);
            case "nexo" -> new NexoItemsLoadedEvent();
            case "craftengine" -> new CraftEngineReloadEvent();
            default -> null;
        };
    }

    public static boolean installed(String pluginName) {
        return Bukkit.getPluginManager().isPluginEnabled(pluginName);
    }

    public static void registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    public static PlaceholderExpansion expansion(String identifier) {
        return EXPANSIONS.get(identifier.toLowerCase(Locale.ROOT));
    }

    private static ConfigurationSection section(String path) {
        return ((CraftServer) Bukkit.getServer()).getStandInConfig().getConfigurationSection(path);
    }

    /** A fresh item for the custom item id (`items:`), or null when the plug-in is absent or the id unknown. */
    public static ItemStack customItem(String pluginName, String id) {
        return installed(pluginName) ? buildItem(id) : null;
    }

    private static ItemStack buildItem(String id) {
        ConfigurationSection items = section("items");
        if (id == null || items == null) {
            return null;
        }
        ConfigurationSection data = items.getConfigurationSection(id);
        if (data == null && id.contains(":")) {
            data = items.getConfigurationSection(id.substring(id.indexOf(':') + 1));
        }
        if (data == null) {
            return null;
        }
        ItemStack item = new ItemStack(Material.valueOf(data.getString("material", "PAPER").toUpperCase(Locale.ROOT)));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String display = data.getString("display");
            if (display != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', display));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /** The glyph text for the font image id (`glyphs:`), or null. */
    public static String glyph(String pluginName, String id) {
        ConfigurationSection glyphs = section("glyphs");
        if (!installed(pluginName) || glyphs == null || id == null) {
            return null;
        }
        return glyphs.getString(id);
    }

    /**
     * A fresh item for what the player wears in the first of the given cosmetics keys that is set
     * (`cosmetics: {Name: {KEY: MATERIAL}}`), or null.
     */
    public static ItemStack cosmetic(String pluginName, String playerName, String... keys) {
        ConfigurationSection cosmetics = section("cosmetics");
        if (!installed(pluginName) || cosmetics == null || playerName == null) {
            return null;
        }
        ConfigurationSection worn = cosmetics.getConfigurationSection(playerName);
        if (worn == null) {
            return null;
        }
        for (String key : keys) {
            String value = worn.getString(key);
            if (value == null) {
                continue;
            }
            return new ItemStack(Material.valueOf(value.toUpperCase(Locale.ROOT)));
        }
        return null;
    }
}
