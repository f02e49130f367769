/*
 * Adds a packet handler to a player's Netty pipeline and builds the custom anvil menu on the 1.21
 * server internals. injectPlayer reaches the player's network Connection through a reflected
 * private field and places a PChannelHandler named "player_profile_packet_handler" just ahead of
 * the Connection handler. removePlayer finds the same channel and removes that name. If either
 * reflective lookup fails, it logs and returns null, and the caller then changes nothing.
 * getCustomAnvil returns null for a null player.
 */
package ru.cysara.playerprofile.nms.v1_21_R1

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline

import java.lang.reflect.Field

import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl

import org.bukkit.Bukkit
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player

import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R1.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R1.network.PChannelHandler

class NMSHandler_v1_21_R1 : INMSHandler {
    override fun injectPlayer(player: Player?) {
        player ?: return
        // The cast throws ClassCastException for any Player that is not a CraftPlayer.
        val ply = (player as CraftPlayer).handle
        val pch = PChannelHandler(ply)
        val pipeline: ChannelPipeline? = getPrivateChannelPipeline(ply.connection)
        if(pipeline != null) {
            // The handler's name is found by scanning for the entry whose instance is a
            // Connection. Adding before it means PChannelHandler sees inbound packets before
            // Connection does. If no such entry exists, nothing is added and no error is raised.
            pipeline.toMap().keys.find { pipeline.get(it) is Connection }?.let { name ->
                pipeline.addBefore(name, "player_profile_packet_handler", pch)
            }
        }
    }

    override fun removePlayer(player: Player?) {
        player ?: return
        val channel = getPrivateChannel((player as CraftPlayer).handle.connection)
        if(channel != null) {
            // Removal is submitted to the channel's own event loop so the pipeline is changed on
            // its thread. The presence check matters because Netty's remove by name throws
            // NoSuchElementException when the handler is absent, such as after a second removal or
            // a failed injection.
            channel.eventLoop()?.submit {
                if(channel.pipeline().get("player_profile_packet_handler") != null) {
                    channel.pipeline().remove("player_profile_packet_handler")
                }
            }
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        return player?.let {
            ImplCustomAnvilContainer(player, title)
        }
    }

    private fun getPrivateChannelPipeline(playerConnection: ServerGamePacketListenerImpl): ChannelPipeline? {
        return try {
            // The field is declared on ServerCommonPacketListenerImpl, the parent of the game
            // listener, so getDeclaredField must be called on that class and not on the subclass.
            val field: Field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
            field.isAccessible = true
            val networkManager: Connection = field.get(playerConnection) as Connection
            networkManager.channel.pipeline()
        }
        catch(e: Exception) {
            Bukkit.getLogger().severe("Error: Channel pipeline not found for v1_21_R1")
            null
        }
    }

    /**
     * Performs the same reflective read as getPrivateChannelPipeline but returns the channel
     * itself, which removePlayer needs for its event loop.
     */
    private fun getPrivateChannel(playerConnection: ServerGamePacketListenerImpl): Channel? {
        return try {
            val field: Field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
            field.isAccessible = true
            val networkManager: Connection = field.get(playerConnection) as Connection
            networkManager.channel
        }
        catch(e: Exception) {
            Bukkit.getLogger().severe("Error: Channel not found for v1_21_R1")
            null
        }
    }
}
