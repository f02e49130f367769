// Stand-in for the server's common packet listener: holds the player's Connection in a private field.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerCommonPacketListenerImpl {
    private final Connection connection;

    public ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public void send(Object packet) {
        connection.send(packet);
    }
}
