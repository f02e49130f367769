/*
 * Adds and removes the rename-watching handler in a player's Netty pipeline, and creates anvil
 * containers for this server build. injectPlayer reaches the pipeline by reflection on the game
 * listener's connection field. It inserts the handler just before the pipeline entry whose handler
 * is the Connection, so the handler reads packets before the Connection does. removePlayer later
 * takes the handler out by the same name on the channel's own event loop, so both methods must
 * keep using that name.
 */
package ru.cysara.playerprofile.nms.v1_21_R5

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline

import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl

import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R5.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R5.network.PChannelHandler

class NMSHandler_v1_21_R5 : INMSHandler {

    override fun injectPlayer(player: Player?) {
        if (player == null) return
        val ply = (player as CraftPlayer).handle
        val pch = PChannelHandler(ply)
        val pipeline = getPrivateChannelPipeline(ply.connection) ?: return
        // The pipeline is searched by name for the entry holding the Connection; if no entry
        // matches, nothing is added.
        pipeline.toMap().keys.firstOrNull { pipeline.get(it) is Connection }?.let {
            // Netty rejects a duplicate handler name, so calling this twice without removePlayer
            // in between throws.
            pipeline.addBefore(it, "player_profile_packet_handler", pch)
        }
    }

    override fun removePlayer(player: Player?) {
        if (player == null) return
        val channel = getPrivateChannel((player as CraftPlayer).handle.connection)
        // The removal is queued on the channel's event loop so it does not run alongside pipeline
        // work there.
        channel?.eventLoop()?.submit {
            // Netty throws when asked to remove a name that is not present, so the check covers
            // players that were never injected.
            if (channel.pipeline().get("player_profile_packet_handler") != null) {
                channel.pipeline().remove("player_profile_packet_handler")
            }
        }
    }

    private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl?): ChannelPipeline? =
        getNetworkManager(conn)?.channel?.pipeline()

    private fun getPrivateChannel(conn: ServerGamePacketListenerImpl?): Channel? =
        getNetworkManager(conn)?.channel

    /**
     * Two field names are tried in order, "e" and then "connection". If both lookups fail, null is
     * returned and both injectPlayer and removePlayer quietly do nothing.
     */
    private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? {
        if (conn == null) return null
        return try {
            val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")
            field.isAccessible = true
            field.get(conn) as Connection
        } catch (e: Exception) {
            try {
                val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
                field.isAccessible = true
                field.get(conn) as Connection
            } catch (ex: Exception) {
                null
            }
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        return if (player != null) ImplCustomAnvilContainer(player, title) else null
    }
}
