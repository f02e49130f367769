/*
 * Connects Bukkit players to the server's Netty pipeline. injectPlayer inserts a PChannelHandler
 * just ahead of the Connection handler, so it sees inbound packets before the game connection
 * does, and removePlayer takes it out again by the same pipeline name. The Connection is read
 * through reflection from the game packet listener. If that lookup fails, both methods do nothing.
 * getCustomAnvil builds the anvil menu for a given player.
 */
package ru.cysara.playerprofile.nms.v1_21_R4

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R4.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R4.network.PChannelHandler

class NMSHandler_v1_21_R4 : INMSHandler {
    override fun injectPlayer(player: Player?) {
        if(player == null) return
        val ply = (player as CraftPlayer).handle
        val pch = PChannelHandler(ply)

        val pipeline = getPrivateChannelPipeline(ply.connection) ?: return
        // Picks the pipeline name whose handler is the Connection itself; if none matches there is
        // no anchor, and injection is skipped.
        val name = pipeline.toMap().keys.firstOrNull { pipeline.get(it) is Connection } ?: return

        // Netty rejects a second handler under an existing name, so this must not run twice on a
        // live channel.
        pipeline.addBefore(name, "player_profile_packet_handler", pch)
    }

    override fun removePlayer(player: Player?) {
        if (player == null) return
        val ply = (player as CraftPlayer).handle
        val channel = getPrivateChannel(ply.connection)

        // The removal is queued on the channel's event loop, so it runs on the thread that handles
        // that channel's I/O. The null check makes it a no-op for players never injected or
        // already removed.
        channel?.eventLoop()?.submit {
            if(channel.pipeline().get("player_profile_packet_handler") != null) {
                channel.pipeline().remove("player_profile_packet_handler")
            }
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        return player?.let { ImplCustomAnvilContainer(it, title) }
    }

    private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl): ChannelPipeline? {
        return getNetworkManager(conn)?.channel?.pipeline()
    }

    private fun getPrivateChannel(conn: ServerGamePacketListenerImpl): Channel? {
        return getNetworkManager(conn)?.channel
    }

    /**
     * Returns null when conn is null or when neither field can be read. The second name is tried
     * only if the lookup, access or cast for the first one throws.
     */
    private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? {
        if (conn == null) return null
        var connection: Connection? = null
        // Try the obfuscated field name first, then the Mojang-mapped one
        try {
            val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")
            field.setAccessible(true)
            connection = field.get(conn) as Connection
        } catch (e: Exception) {
            try {
                val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
                field.setAccessible(true)
                connection = field.get(conn) as Connection
            } catch (e2: Exception) {

            }
        }
        return connection
    }
}
