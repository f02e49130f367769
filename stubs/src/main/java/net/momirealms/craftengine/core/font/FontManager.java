// Stand-in for CraftEngine's FontManager: bitmap images by key, from standin.yml `glyphs`.
package net.momirealms.craftengine.core.font;

import java.util.Optional;

import net.momirealms.craftengine.core.util.Key;
import org.bukkit.craftbukkit.OtherPlugins;

/**
 * Tries key, then minecraft keys' bare value; empty glyph means none.
 */
public final class FontManager {
    private static final Key DEFAULT_FONT = Key.of("minecraft", "default");

    public Optional<BitmapImage> bitmapImageById(Key id) {
        String glyph = OtherPlugins.glyph("CraftEngine", id.toString());
        if (glyph == null && id.namespace().equals("minecraft")) {
            glyph = OtherPlugins.glyph("CraftEngine", id.value());
        }
        return glyph == null || glyph.isEmpty() ? Optional.empty() : Optional.of(new BitmapImage(glyph, DEFAULT_FONT));
    }
}
