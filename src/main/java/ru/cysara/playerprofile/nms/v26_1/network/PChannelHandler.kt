/*
 * Watches a player's inbound packets for anvil rename packets and copies the typed text into the
 * custom anvil of that player's status menu. Every packet, rename or not, is then passed on
 * unchanged. The copy is made later on the player's entity scheduler, not on the Netty thread.
 */
package ru.cysara.playerprofile.nms.v26_1.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer
import org.bukkit.craftbukkit.entity.CraftPlayer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.handlers.StatusMenu
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(private val player: ServerPlayer) : ChannelDuplexHandler() {

    /**
     * Runs on the channel's event loop. The rename is only queued here, so forwarding the packet
     * is never held up.
     */
    override fun channelRead(ctx: ChannelHandlerContext?, msg: Any) {
        if (msg is ServerboundRenameItemPacket)
            handleAnvilItemName(msg.name)

        super.channelRead(ctx, msg)
    }

    private fun handleAnvilItemName(rename: String): Boolean {
        val craftPlayer: CraftPlayer = player.bukkitEntity
        val playerData = PlayerData.getPlayer(craftPlayer)
        val menu: StatusMenu = playerData.statusMenu ?: return false
        val plugin = PlayerProfile.instance ?: return false

        FoliaScheduler.runAtEntity(plugin, craftPlayer) {
            // The container is read when the task runs, so if the menu has no anvil by then, the
            // update is simply skipped.
            val customAnvilContainer = menu.customAnvilContainer ?: return@runAtEntity

            customAnvilContainer.textWriting = rename
        }

        return true
    }

    override fun write(ctx: ChannelHandlerContext?, msg: Any, promise: ChannelPromise) {
        super.write(ctx, msg, promise)
    }

}
