// Stand-in for the server's chat Component: a plain text component (screen titles).
package net.minecraft.network.chat;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component nullToEmpty(String text) {
        return new Component(text == null ? "" : text);
    }

    public String getString() {
        return text;
    }
}
