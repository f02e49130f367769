/*
 * Connects the plugin's server-internals interface to this server build. It inserts a packet
 * handler into a player's Netty pipeline, removes it again on that channel's event loop, and
 * creates custom anvil menus. The player's Connection is read out of the packet listener by
 * reflection, trying two field names in turn. Both pipeline helpers go through that lookup and
 * return null when it fails.
 */
package ru.cysara.playerprofile.nms.v1_21_R7

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import java.lang.reflect.Field
import net.minecraft.network.Connection
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R7.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R7.network.PChannelHandler

class NMSHandler_v1_21_R7 : INMSHandler {

    override fun injectPlayer(player: Player?) {
        if (player == null) return
        val ply: ServerPlayer = (player as CraftPlayer).handle
        val pch = PChannelHandler(ply)
        val pipeline = getPrivateChannelPipeline(ply.connection)
        if (pipeline != null) {
            // Picks the first pipeline entry whose handler is the Connection itself; if there is
            // none, the player is left without the handler.
            val firstKey = pipeline.toMap().keys.firstOrNull { pipeline.get(it) is Connection }
                ?: return
            // Placed before the Connection, the handler sees decoded inbound packets before the
            // server processes them. Netty rejects a name already in the pipeline, so injecting
            // the same player twice without removePlayer in between fails.
            pipeline.addBefore(firstKey, "player_profile_packet_handler", pch)
        }
    }

    override fun removePlayer(player: Player?) {
        if (player == null) return
        val player = (player as CraftPlayer).handle
        val channel = getPrivateChannel(player.connection)
        if (channel != null) {
            // Removal is queued on the channel's own event loop so it runs between packet reads.
            // The presence check avoids Netty's error when the name is absent.
            channel.eventLoop()?.submit(Runnable {
                if (channel.pipeline().get("player_profile_packet_handler") != null) {
                    channel.pipeline().remove("player_profile_packet_handler")
                }
            })
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        return if (player != null) ImplCustomAnvilContainer(player, title) else null
    }

    private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl?): ChannelPipeline? {
        val networkManager = getNetworkManager(conn)
        if (networkManager != null && networkManager.channel != null) {
            return networkManager.channel.pipeline()
        }
        return null
    }

    private fun getPrivateChannel(conn: ServerGamePacketListenerImpl?): Channel? {
        val networkManager = getNetworkManager(conn)
        return networkManager?.channel
    }

    /**
     * Returns null for a missing listener or when both lookups fail; a null or wrongly typed field
     * value also lands in the catch.
     */
    private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? {
        if (conn == null) return null
        // Obfuscated field name first, then the mapped one
        try {
            val field: Field =
                ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")
            field.setAccessible(true)
            return field.get(conn) as Connection
        } catch (ex: Exception) {
            try {
                val field: Field =
                    ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
                field.setAccessible(true)
                return field.get(conn) as Connection
            } catch (ex2: Exception) {
                return null
            }
        }
    }
}
