/*
 * Adds and removes the PChannelHandler in each player's Netty pipeline and builds
 * ImplCustomAnvilContainer menus. injectPlayer reads the player's Connection by reflection from
 * ServerCommonPacketListenerImpl. It finds the pipeline entry whose handler is that Connection and
 * inserts the new handler before it under a fixed name. removePlayer looks up the same name to
 * take the handler out. Each step returns silently on a null player, an unreadable field or a
 * missing entry.
 */
package ru.cysara.playerprofile.nms.v1_21_R3

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R3.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R3.network.PChannelHandler

class NMSHandler_v1_21_R3 : INMSHandler {
    override fun injectPlayer(player: Player?) {
        if (player === null) {
            return
        }

        val ply = (player as CraftPlayer).handle

        val pch = PChannelHandler(ply)
        val pipeline = getPrivateChannelPipeline(ply.connection)

        if (pipeline === null) {
            return
        }

        // The Connection is itself a pipeline handler, so its entry name is found by instance
        // rather than assumed; putting the new handler before it means inbound packets reach
        // PChannelHandler first.
        val name = pipeline.toMap().keys
            .firstOrNull { pipeline.get(it) is Connection }

        if (name === null) {
            return
        }
        // Netty's addBefore throws if this name is already in the pipeline, so injecting the same
        // player twice without removePlayer in between fails.
        pipeline.addBefore(name, "player_profile_packet_handler", pch)
    }

    override fun removePlayer(player: Player?) {
        if (player === null) {
            return
        }

        val channel = getPrivateChannel((player as CraftPlayer).handle.connection)

        // The change is submitted to the channel's own event loop, and the name is checked first
        // because remove throws when the handler is absent, for example when injection had
        // returned early.
        channel?.eventLoop()?.submit {
            if (channel.pipeline()["player_profile_packet_handler"] != null) {
                channel.pipeline().remove("player_profile_packet_handler")
            }
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        player ?: return null

        // A new container is built on every call; nothing here opens it for the player.
        return ImplCustomAnvilContainer(player, title)
    }

    private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl): ChannelPipeline? {
        return getNetworkManager(conn)?.channel?.pipeline()
    }

    private fun getPrivateChannel(conn: ServerGamePacketListenerImpl): Channel? {
        return getNetworkManager(conn)?.channel
    }

    // Сначала обфусцированное имя поля, затем имя из маппингов Mojang
    private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? = conn?.let {
        return try {
            val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")

            field.isAccessible = true
            field[conn] as Connection
        } catch (e: Exception) {
            try {
                val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")

                field.isAccessible = true
                field[conn] as Connection
            } catch (e: Exception) {
                // If both lookups fail the result is null, which makes injectPlayer and
                // removePlayer return without doing anything.
                null
            }
        }
    }
}
