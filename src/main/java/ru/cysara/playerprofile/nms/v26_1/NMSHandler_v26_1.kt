/*
 * Adapts the plugin's INMSHandler interface to this server's internals. injectPlayer places a
 * PChannelHandler under a fixed name in the player's Netty pipeline, and removePlayer takes out
 * the handler under that same name. Both reach the channel through getNetworkManager, which reads
 * the packet listener's Connection by reflection. If that read fails, injection and removal
 * quietly do nothing. getCustomAnvil only wraps the player in an ImplCustomAnvilContainer.
 */
package ru.cysara.playerprofile.nms.v26_1

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v26_1.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v26_1.network.PChannelHandler

class NMSHandler_v26_1 : INMSHandler {
    override fun injectPlayer(player: Player?) {
        if (player == null) return

        // A Player that is not a CraftPlayer throws ClassCastException here.
        val ply: ServerPlayer = (player as CraftPlayer).getHandle()
        val pch = PChannelHandler(ply)

        // Insert the handler right before the pipeline entry that holds the Connection
        val pipeline = getPrivateChannelPipeline(ply.connection)
        if (pipeline != null) {
            // The keys of toMap() follow pipeline order, so this picks the first handler that is a
            // Connection. If none is found, nothing is added.
            val name = pipeline.toMap().keys.firstOrNull {
                pipeline[it] is Connection
            }
            if (name != null) {
                // Netty rejects a duplicate handler name, so calling this twice on the same
                // channel without removePlayer in between throws.
                pipeline.addBefore(name, "player_profile_packet_handler", pch)
            }
        }
    }

    override fun removePlayer(player: Player?) {
        if (player == null) return
        val channel = getPrivateChannel((player as CraftPlayer).getHandle().connection)
        if (channel != null) {
            // The removal runs on the channel's own event loop. The existence check matters
            // because removing a missing name throws NoSuchElementException.
            channel.eventLoop()?.submit {
                if (channel.pipeline().get("player_profile_packet_handler") != null) {
                    channel.pipeline().remove("player_profile_packet_handler")
                }
            }
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        // A null player yields null instead of a menu.
        return player?.let { ImplCustomAnvilContainer(it, title) }
    }

    private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl?): ChannelPipeline? {
        val networkManager = getNetworkManager(conn)
        return networkManager?.channel?.pipeline()
    }

    private fun getPrivateChannel(conn: ServerGamePacketListenerImpl?): Channel? {
        return getNetworkManager(conn)?.channel
    }

    // Reads the Connection field, trying the obfuscated name first and the mapped name second
    private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? {
        if (conn == null) return null
        try {
            val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")
            field.isAccessible = true
            // A failed cast is caught as well, so it also falls through to the second lookup.
            return field.get(conn) as Connection
        } catch (e: Exception) {
            try {
                val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
                field.isAccessible = true
                return field.get(conn) as Connection
            } catch (e2: Exception) {
                // Returning null makes both channel helpers return null, so callers skip their
                // work.
                return null
            }
        }
    }
}
