// Stand-in for Nexo's plug-in object: gives its font manager while Nexo is installed.
package com.nexomc.nexo;

import com.nexomc.nexo.fonts.FontManager;
import org.bukkit.craftbukkit.OtherPlugins;

public final class NexoPlugin {
    private static final NexoPlugin INSTANCE = new NexoPlugin();
    private final FontManager fontManager = new FontManager();

    private NexoPlugin() {
    }

    public static NexoPlugin instance() {
        return OtherPlugins.installed("Nexo") ? INSTANCE : null;
    }

    public FontManager fontManager() {
        return fontManager;
    }
}
