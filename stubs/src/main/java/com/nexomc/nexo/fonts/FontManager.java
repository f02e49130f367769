// Stand-in for Nexo's FontManager: glyphs by id, from standin.yml `glyphs`.
package com.nexomc.nexo.fonts;

import com.nexomc.nexo.glyphs.Glyph;
import org.bukkit.craftbukkit.OtherPlugins;

public final class FontManager {
    public Glyph glyphFromID(String id) {
        String text = OtherPlugins.glyph("Nexo", id);
        return text == null ? null : new Glyph(text);
    }
}
