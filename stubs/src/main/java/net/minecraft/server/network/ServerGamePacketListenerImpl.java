// Stand-in for the server's in-game packet listener: handles a player's serverbound packets (the anvil rename).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        super(connection);
        this.player = player;
        connection.setListener(this);
    }

    /**
     * Runs on the caller's thread; the server first hops to its main thread.
     */
    public void handleRenameItem(ServerboundRenameItemPacket packet) {
        if (player.containerMenu instanceof AnvilMenu anvil) {
            anvil.setItemName(packet.getName());
        }
    }
}
