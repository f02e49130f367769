// Stand-in for CraftEngine's plug-in object: gives its font manager while CraftEngine is installed.
package net.momirealms.craftengine.core.plugin;

import net.momirealms.craftengine.core.font.FontManager;
import org.bukkit.craftbukkit.OtherPlugins;

public final class CraftEngine {
    private static final CraftEngine INSTANCE = new CraftEngine();
    private final FontManager fontManager = new FontManager();

    private CraftEngine() {
    }

    public static CraftEngine instance() {
        return OtherPlugins.installed("CraftEngine") ? INSTANCE : null;
    }

    public FontManager fontManager() {
        return fontManager;
    }
}
