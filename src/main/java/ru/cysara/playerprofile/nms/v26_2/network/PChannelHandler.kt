/*
 * Forwards every packet in both directions, and copies the text of each anvil rename packet into
 * the anvil container of the player's status menu. The copy is scheduled onto the player's entity
 * scheduler, so channelRead only reads the packet and passes it on.
 */
package ru.cysara.playerprofile.nms.v26_2.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(
    private val player: ServerPlayer
) : ChannelDuplexHandler() {

    /**
     * The packet is inspected first and then always forwarded, so the server still applies the
     * rename itself.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        if (msg is ServerboundRenameItemPacket) {
            handleAnvilItemName(msg.name)
        }
        super.channelRead(ctx, msg)
    }

    /**
     * Returns false without scheduling anything when the player has no status menu or the plugin
     * instance is null.
     */
    private fun handleAnvilItemName(rename: String): Boolean {
        val bukkitPlayer = this.player.bukkitEntity
        val playerData = PlayerData.getPlayer(bukkitPlayer)

        val menu = playerData.statusMenu ?: return false
        val plugin = PlayerProfile.instance ?: return false

        // channelRead runs on the Netty event loop, so the menu field is written inside a
        // scheduled task rather than directly.
        FoliaScheduler.runAtEntity(plugin, bukkitPlayer) {
            // If the menu has no anvil container when the task runs, the text is dropped.
            menu.customAnvilContainer?.textWriting = rename
        }

        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }

}
