package ru.cysara.playerprofile.nms.v1_21_R3.network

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
        if(msg is ServerboundRenameItemPacket) {
            handleAnvilItemName(msg.name)
        }
        // The packet is always passed on after the check, so normal rename handling still runs.
        super.channelRead(ctx, msg)
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }

    /**
     * Returns false when the player has no open status menu; true only means the text update was
     * scheduled.
     */
    private fun handleAnvilItemName(rename: String): Boolean {
        val bukkitPlayer = player.bukkitEntity
        val pData = PlayerData.getPlayer(bukkitPlayer)
        val menu = pData.statusMenu ?: return false

        // Netty thread: hand the text over to the entity's scheduler
        FoliaScheduler.runAtEntity(PlayerProfile.instance, bukkitPlayer) {
            menu.customAnvilContainer?.textWriting = rename
        }
        return true
    }
}
