/*
 * Hooks the packet handler into a player's Netty pipeline, unhooks it, and builds the custom anvil
 * menu for this server version. injectPlayer reaches the player's Connection by reflection on the
 * packet listener. It then inserts the handler ahead of whichever pipeline entry is that
 * Connection, so inbound packets reach it before the server's own handler. removePlayer takes it
 * out again on the channel's event loop, using the same name it was added under.
 */
package ru.cysara.playerprofile.nms.v1_21_R6

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R6.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R6.network.PChannelHandler

class NMSHandler_v1_21_R6: INMSHandler {

    override fun injectPlayer(player: Player?) {
        val ply = ((player ?: return) as CraftPlayer).handle
        val pch = PChannelHandler(ply)
        val pipeline = getPrivateChannelPipeline(ply.connection)
        if (pipeline != null) {
            // If the pipeline is not found or no entry is a Connection, nothing is added and the
            // call returns silently.
            pipeline.toMap().keys.firstOrNull { pipeline[it] is Connection }?.let { n ->
                pipeline.addBefore(n, "player_profile_packet_handler", pch)
            }
        }
    }

    override fun removePlayer(player: Player?) {
        val channel = getPrivateChannel(((player ?: return) as CraftPlayer).handle.connection)
        // The removal is submitted to the event loop that runs the pipeline's handlers. The name
        // check makes repeat calls, or calls for a player never injected, do nothing.
        channel?.eventLoop()?.submit {
            if (channel.pipeline()["player_profile_packet_handler"] != null) {
                channel.pipeline().remove("player_profile_packet_handler")
            }
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        return if (player == null) null else ImplCustomAnvilContainer(player, title)
    }

    private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl?): ChannelPipeline? {
        val networkManager = getNetworkManager(conn)
        return networkManager?.channel?.pipeline()
    }

    private fun getPrivateChannel(conn: ServerGamePacketListenerImpl?): Channel? {
        val networkManager = getNetworkManager(conn)
        return networkManager?.channel
    }

    private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? {
        if (conn == null) {
            return null
        }
        // Try the obfuscated field name first, then the mapped one
        return try {
            val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")
            field.isAccessible = true
            field[conn] as Connection
        } catch (e: Exception) {
            try {
                val field2 = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
                field2.isAccessible = true
                field2[conn] as Connection
            }
            catch (e2: Exception) {
                null
            }
        }
    }
}
