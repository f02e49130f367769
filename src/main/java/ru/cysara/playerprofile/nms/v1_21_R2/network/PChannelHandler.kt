/*
 * Watches serverbound packets in one player's Netty pipeline and copies the text of every anvil
 * rename packet into the custom anvil container of that player's status menu. Every packet is then
 * passed on unchanged, and outgoing writes go straight through.
 */
package ru.cysara.playerprofile.nms.v1_21_R2.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer
import org.bukkit.entity.Player
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(private val player: ServerPlayer) : ChannelDuplexHandler() {
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        if (msg is ServerboundRenameItemPacket)
        {
            // The boolean result is ignored, because the packet continues down the pipeline either
            // way.
            handleAnvilItemName(msg.name)
        }

        // Forwarding lets the server still handle the packet itself; without this call it would be
        // dropped here.
        super.channelRead(ctx, msg)
    }

    private fun handleAnvilItemName(rename: String): Boolean
    {
        val bukkitEntity: Player = this.player.bukkitEntity

        val pData = PlayerData.getPlayer(bukkitEntity)

        // With no status menu the method returns false and nothing is scheduled.
        val menu = pData.statusMenu ?: return false

        // channelRead runs on the Netty event loop, so the assignment is handed to
        // FoliaScheduler.runAtEntity with the player's entity rather than done here.
        FoliaScheduler.runAtEntity(PlayerProfile.instance, bukkitEntity) {
            menu.customAnvilContainer?.textWriting = rename
        }

        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }
}
