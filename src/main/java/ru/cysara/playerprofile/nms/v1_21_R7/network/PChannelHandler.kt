/*
 * Watches the inbound packets of one player's network connection for anvil rename packets and
 * passes the typed name to that player's status menu. The update is scheduled on the player's
 * entity scheduler rather than applied on the network thread. Every inbound message, including the
 * rename packet, is then passed on unchanged, and outbound writes go through untouched.
 */
package ru.cysara.playerprofile.nms.v1_21_R7.network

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
        when (msg) {
            is ServerboundRenameItemPacket -> {
                // The returned flag is ignored, and the packet is never consumed here.
                handleAnvilItemName(msg.name)
            }
        }

        // This runs whether or not the rename was handled, so the server still sees every packet.
        super.channelRead(ctx, msg)
    }

    /**
     * Returns false without scheduling anything when the player has no status menu or the plugin
     * instance is absent.
     */
    private fun handleAnvilItemName(rename: String?): Boolean {
        val bukkitEntity = player.bukkitEntity
        val pData = PlayerData.getPlayer(bukkitEntity)
        // The menu is captured now, but its anvil container is read only when the scheduled task
        // runs, so it may be null by then.
        val menu = pData.statusMenu ?: return false
        val plugin = PlayerProfile.instance ?: return false

        FoliaScheduler.runAtEntity(plugin, bukkitEntity) {
            val customAnvilContainer = menu.customAnvilContainer
            customAnvilContainer?.textWriting = rename
        }
        // True means only that the update was scheduled, not that the text was applied.
        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }
}
