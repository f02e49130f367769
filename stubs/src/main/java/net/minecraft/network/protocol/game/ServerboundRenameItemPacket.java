// Stand-in for the server's rename-item packet (client -> server): the text typed in an open anvil.
package net.minecraft.network.protocol.game;

public class ServerboundRenameItemPacket {
    private final String name;

    public ServerboundRenameItemPacket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
