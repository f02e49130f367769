/*
 * Hooks a player's Netty pipeline. injectPlayer inserts a PChannelHandler in front of the
 * Connection handler under the name player_profile_packet_handler, and removePlayer takes out that
 * same name again. Both reach the Connection through getNetworkManager, which reads it by
 * reflection. Both do nothing when any step yields null. It also builds ImplCustomAnvilContainer
 * instances for callers.
 */
package ru.cysara.playerprofile.nms.v26_2

import net.minecraft.network.Connection
import net.minecraft.server.network.ServerCommonPacketListenerImpl
import net.minecraft.server.network.ServerGamePacketListenerImpl
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.INMSHandler
import ru.cysara.playerprofile.nms.v26_2.entity.ImplCustomAnvilContainer
import ru.cysara.playerprofile.nms.v26_2.network.PChannelHandler

class NMSHandler_v26_2 : INMSHandler {

    override fun injectPlayer(player: Player?) {
        if (player == null)
            return

        val serverPlayer = (player as CraftPlayer).handle
        val networkManager = getNetworkManager(serverPlayer.connection) ?: return
        val channel = networkManager.channel ?: return
        val pipeline = channel.pipeline() ?: return
        // Inbound messages travel from head to tail. Placing the handler just before the
        // Connection entry lets it see each decoded packet before the game does. If no such entry
        // exists, nothing is injected.
        val connectionHandlerName = pipeline.toMap().keys.firstOrNull {
            return@firstOrNull pipeline[it] is Connection
        } ?: return

        pipeline.addBefore(connectionHandlerName, "player_profile_packet_handler", PChannelHandler(serverPlayer))
    }

    override fun removePlayer(player: Player?) {
        if (player == null)
            return

        val networkManager = getNetworkManager((player as CraftPlayer).handle.connection) ?: return
        val channel = networkManager.channel ?: return

        // Removal runs on the channel's own event loop. The presence check keeps a repeated call,
        // or a player who was never injected, from making remove throw.
        channel.eventLoop().submit {
            if (channel.pipeline().get("player_profile_packet_handler") != null)
                channel.pipeline().remove("player_profile_packet_handler")
        }
    }

    override fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer? {
        if (player == null)
            return null

        return ImplCustomAnvilContainer(player, title)
    }

    private fun getNetworkManager(listener: ServerGamePacketListenerImpl?): Connection? {
        if (listener == null)
            return null

        try {
            // Any reflection failure returns null, which both callers treat as nothing to do.
            val field = ServerCommonPacketListenerImpl::class.java.getDeclaredField("connection")
            field.isAccessible = true

            return field.get(listener) as Connection
        } catch (exception: Exception) {
            return null
        }
    }

}
