// Stand-in for the server's Connection: the Netty handler (pipeline name "packet_handler") between a player's
// channel and its packet listener. The channel is an EmbeddedChannel; what it writes out is read back by a
// minimal client side here, which shows opened screens through the server's printer.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;

public class Connection extends ChannelInboundHandlerAdapter {
    public final Channel channel;
    private ServerGamePacketListenerImpl packetListener;

    public Connection() {
        EmbeddedChannel embedded = new EmbeddedChannel();
        embedded.pipeline().addLast("packet_handler", this);
        this.channel = embedded;
    }

    public void setListener(ServerGamePacketListenerImpl listener) {
        this.packetListener = listener;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (packetListener == null) return;
        if (msg instanceof ServerboundRenameItemPacket packet) {
            packetListener.handleRenameItem(packet);
        }
    }

    public synchronized void send(Object packet) {
        if (!channel.isOpen()) return;
        channel.writeAndFlush(packet);
        EmbeddedChannel embedded = (EmbeddedChannel) channel;
        Object out;
        while ((out = embedded.readOutbound()) != null) {
            clientReceive(out);
        }
    }

    /** The client's side of the connection: a packet from the server arrives. */
    public synchronized void receive(Object packet) {
        if (!channel.isOpen()) return;
        ((EmbeddedChannel) channel).writeInbound(packet);
    }

    public synchronized void close() {
        EmbeddedChannel embedded = (EmbeddedChannel) channel;
        embedded.runPendingTasks();
        embedded.close();
    }

    private void clientReceive(Object packet) {
        if (packet instanceof ClientboundOpenScreenPacket open && packetListener != null) {
            ServerPlayer player = packetListener.player;
            AbstractContainerMenu menu = player.containerMenu;
            if (menu.containerId != open.getContainerId()) return;
            ((CraftServer) Bukkit.getServer()).printInventory(player.getBukkitEntity().getName(),
                    open.getType().getName(), open.getTitle().getString(), menu.getBukkitView().getTopInventory());
        }
    }
}
