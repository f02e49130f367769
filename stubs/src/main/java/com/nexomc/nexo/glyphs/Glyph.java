// Stand-in for Nexo's Glyph: the text a glyph id stands for.
package com.nexomc.nexo.glyphs;

public final class Glyph {
    private final String unicodes;

    public Glyph(String unicodes) {
        this.unicodes = unicodes;
    }

    public String getFormattedUnicodes() {
        return unicodes;
    }
}
