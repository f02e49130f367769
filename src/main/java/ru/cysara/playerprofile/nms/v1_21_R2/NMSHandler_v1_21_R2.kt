/*
 * Hooks a per-player packet handler into the player's Netty pipeline, removes it again, and builds
 * custom anvil menus for this server version. Both injection and removal reach the channel through
 * the game listener's Connection, which is read by reflection. The handler is registered under a
 * fixed name so that removal can find it.
 */
package ru.cysara.playerprofile.nms.v1_21_R2

import io.netty.channel.Channel
import io.netty.channel.ChannelPipeline
import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v1_21_R2.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v1_21_R2.network.PChannelHandler

class NMSHandler_v1_21_R2 : INMSHandler {

  override fun injectPlayer(player: Player?) {
    if (player == null) return

    val ply = (player as CraftPlayer).handle
    val pch = PChannelHandler(ply)
    val pipeline = getPrivateChannelPipeline(ply.connection) ?: return
    // Finds the pipeline entry whose handler is the Connection itself and inserts the new handler
    // just before it, so incoming packets reach it first; if no such entry exists, nothing is
    // added.
    val name = pipeline.toMap().keys.firstOrNull { pipeline.get(it) is Connection }
    if (name != null) pipeline.addBefore(name, "player_profile_packet_handler", pch)
  }

  override fun removePlayer(player: Player?) {
    if (player == null) return

    val channel = getPrivateChannel((player as CraftPlayer).handle.connection)
    if (channel != null) {
      // Removal runs on the channel's event loop, and the lookup first means a second removal does
      // nothing instead of throwing.
      channel.eventLoop()?.submit {
        if (channel.pipeline().get("player_profile_packet_handler") != null) channel.pipeline().remove("player_profile_packet_handler")
      }
    }
  }

  override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
    return if(player != null) ImplCustomAnvilContainer(player, title) else null
  }

  private fun getPrivateChannelPipeline(conn: ServerGamePacketListenerImpl): ChannelPipeline? {
    return getNetworkManager(conn)?.channel?.pipeline()
  }

  private fun getPrivateChannel(conn: ServerGamePacketListenerImpl): Channel? {
    return getNetworkManager(conn)?.channel
  }

  private fun getNetworkManager(conn: ServerGamePacketListenerImpl?): Connection? {
    if (conn == null) return null
    return try {
        // A field named "e" is tried first, then one named "connection"; if neither can be read,
        // null is returned and the callers do nothing.
        val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("e")
        field.isAccessible = true
        field.get(conn) as Connection
    }
    catch (e: Exception) {
      try {
        val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
        field.isAccessible = true
        field.get(conn) as Connection
      } catch (ex: Exception) {
        null
      }
    }
  }
}
