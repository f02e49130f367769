// Stand-in for ItemsAdder's FontImageWrapper: turns :id: font image tags into their glyphs from standin.yml `glyphs`.
package dev.lone.itemsadder.api.FontImages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.OtherPlugins;

/**
 * Swaps each :id: tag for its standin.yml glyph; unknown tags stay as written.
 */
public class FontImageWrapper {
    private static final Pattern TAG = Pattern.compile(":([\\w\\-./]+):");

    public static String replaceFontImages(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = TAG.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String glyph = OtherPlugins.glyph("ItemsAdder", matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(glyph == null ? matcher.group() : glyph));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
