/*
 * Watches one player's inbound packets on the Netty pipeline. The text of each anvil rename packet
 * is passed, through the entity scheduler, to the custom anvil of that player's status menu. Every
 * message, renames included, then continues down the pipeline unchanged.
 */
package ru.cysara.playerprofile.nms.v1_21_R6.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer
import org.bukkit.plugin.Plugin
import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.handlers.StatusMenu
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(private val player: ServerPlayer) : ChannelDuplexHandler() {

    /**
     * Runs on the connection's Netty event loop and not on the server thread, which is why the
     * rename is handed to a scheduler instead of being applied here.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        if (msg is ServerboundRenameItemPacket) {
            handleAnvilItemName(msg.name)
        }
        // Always forwards the message, so the server still handles the rename packet itself.
        super.channelRead(ctx, msg)
    }

    /**
     * Returns false, and schedules nothing, when the player has no status menu or the plugin
     * instance is missing.
     */
    private fun handleAnvilItemName(rename: String?): Boolean {
        val bukkitEntity = player.bukkitEntity
        val pData: PlayerData = PlayerData.getPlayer(bukkitEntity)
        val menu: StatusMenu = pData.statusMenu ?: return false
        val plugin: Plugin = PlayerProfile.instance ?: return false
        // The anvil text is applied on the player's own thread
        FoliaScheduler.runAtEntity(plugin, bukkitEntity, Runnable {
            // The container is looked up when the task runs, not when the packet arrives; with no
            // container, the text is ignored.
            val anvil: CustomAnvilContainer? = menu.customAnvilContainer
            anvil?.textWriting = rename
        })
        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }
}
