/*
 * Watches packets arriving from the client on a Netty pipeline and, when one is an item rename,
 * copies its text into the player's status-menu anvil. Every packet, renames included, is still
 * passed on unchanged to the next handler. The text is applied on the entity's scheduler, not on
 * the Netty thread.
 */
package ru.cysara.playerprofile.nms.v1_21_R1.network

import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelPromise
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket
import net.minecraft.server.level.ServerPlayer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler

class PChannelHandler(private val player: ServerPlayer) : ChannelDuplexHandler() {

  // Функция, обрабатывающая прием пакетов от клиента.
  override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
    // The rename is only observed, not consumed, so the server still handles the packet normally.
    if (msg is ServerboundRenameItemPacket) handleAnvilItemName(msg.name)
    super.channelRead(ctx, msg)
  }

  // Обработка переименования предмета
  private fun handleAnvilItemName(rename: String): Boolean {
    val player = player.bukkitEntity
    val playerData = PlayerData.getPlayer(player)
    // Players without an open status menu are skipped with false, a result channelRead does not
    // use.
    val statusMenu = playerData.statusMenu ?: return false

    FoliaScheduler.runAtEntity(PlayerProfile.instance, player) {
      statusMenu.customAnvilContainer?.textWriting = rename
    }

    return true
  }

  // Отправка пакетов
  override fun write(ctx: ChannelHandlerContext, msg: Any, promise: ChannelPromise) {
    super.write(ctx, msg, promise)
  }

}
