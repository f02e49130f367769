// Stand-in for the server's container-data packet (server -> client): one data value of an open menu.
package net.minecraft.network.protocol.game;

public class ClientboundContainerSetDataPacket {
    private final int containerId;
    private final int id;
    private final int value;

    public ClientboundContainerSetDataPacket(int containerId, int id, int value) {
        this.containerId = containerId;
        this.id = id;
        this.value = value;
    }
}
