/*
 * Watches one player's inbound packets and, when an anvil rename packet arrives, passes its text
 * to that player's open status menu. Every packet, rename or not, is then forwarded unchanged. The
 * text is applied in a task scheduled on the player entity, not on the network thread that reads
 * the packet.
 */
package ru.cysara.playerprofile.nms.v1_21_R5.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(private val player: ServerPlayer): ChannelDuplexHandler() {

    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        if (msg is ServerboundRenameItemPacket) {
            handleAnvilItemName(msg.name)
        }
        // Forwarding comes after the check, so the rename still reaches the server's own handling.
        super.channelRead(ctx, msg)
    }

    /**
     * Returns false and drops the text when the player has no open status menu.
     */
    private fun handleAnvilItemName(rename: String): Boolean {
        val bukkitEntity = player.bukkitEntity
        val pData = PlayerData.getPlayer(bukkitEntity)
        val menu = pData.statusMenu
        if (menu == null) {
            return false
        }
        // This runs later, so the menu's anvil may have been replaced or cleared by then.
        FoliaScheduler.runAtEntity(PlayerProfile.instance, bukkitEntity) {
            menu.customAnvilContainer?.textWriting = rename
        }
        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }
}
