// Stand-in for CraftEngine's BitmapImage: a font image whose one row of codepoints is a standin.yml glyph.
package net.momirealms.craftengine.core.font;

import net.momirealms.craftengine.core.util.Key;

public final class BitmapImage {
    private final int[] codepoints;
    private final Key font;

    public BitmapImage(String glyph, Key font) {
        this.codepoints = glyph.codePoints().toArray();
        this.font = font;
    }

    public int codepointAt(int row, int column) {
        if (row != 0 || column < 0 || column >= codepoints.length) {
            throw new IndexOutOfBoundsException("No codepoint at " + row + "," + column);
        }
        return codepoints[column];
    }

    public Key font() {
        return font;
    }
}
