/*
 * A Netty handler placed on one player's connection that reads anvil rename packets and passes the
 * typed name to that player's status menu anvil. Every inbound message is still forwarded
 * unchanged, and outbound writes pass straight through.
 */
package ru.cysara.playerprofile.nms.v1_21_R4.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise

import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(private val player: ServerPlayer) : ChannelDuplexHandler() {

    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        if (msg is ServerboundRenameItemPacket) {
            handleAnvilItemName(msg.name)
        }
        // Forwarding comes after the rename is read so the server still handles the packet;
        // leaving this out would drop every inbound packet for the player.
        super.channelRead(ctx, msg)
    }

    /**
     * Returns false and schedules nothing when the player has no status menu.
     */
    private fun handleAnvilItemName(rename: String?): Boolean {
        val bukkitPlayer = player.bukkitEntity
        val pData = PlayerData.getPlayer(bukkitPlayer)
        val menu = pData.statusMenu ?: return false

        // channelRead runs on the Netty event loop, so the text is written through the entity
        // scheduler instead of from this thread.
        FoliaScheduler.runAtEntity(PlayerProfile.instance, bukkitPlayer) {
            // If the menu has no anvil container open, the rename is dropped.
            menu.customAnvilContainer?.textWriting = rename
        }
        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }
}
