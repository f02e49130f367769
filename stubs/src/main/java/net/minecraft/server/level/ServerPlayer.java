// Stand-in for the server's ServerPlayer: the server side of a connected player (connection, open menu).
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import org.bukkit.craftbukkit.entity.CraftPlayer;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final Connection network;
    private final CraftPlayer bukkitEntity;
    private int containerCounter;

    public ServerPlayer(CraftPlayer bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
        this.network = new Connection();
        this.connection = new ServerGamePacketListenerImpl(network, this);
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return bukkitEntity;
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** The client types text in the open anvil: the rename packet enters the player's channel. */
    public void clientRename(String text) {
        network.receive(new ServerboundRenameItemPacket(text));
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void closeChannel() {
        network.close();
    }
}
