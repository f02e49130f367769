/*
 * Anvil menu that is not tied to a real block, with its contents set by code rather than by the
 * player. The left, right and result slots are filled through setItemAuto or the single setters.
 * Once a result has been set, each new textWriting value resends that result and a zero data value
 * to the client. updateTitle reopens the screen with the custom title before resending everything,
 * and closing the menu leaves the slot contents in place.
 */
package ru.cysara.playerprofile.nms.v1_21_R2.entity

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Container
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.AnvilMenu
import net.minecraft.world.inventory.ContainerLevelAccess
import net.minecraft.world.inventory.ItemCombinerMenu
import net.minecraft.world.inventory.MenuType
import net.minecraft.world.inventory.ResultContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import org.bukkit.craftbukkit.CraftWorld
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.craftbukkit.inventory.CraftItemStack
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer

class ImplCustomAnvilContainer : AnvilMenu, CustomAnvilContainer {

  private val serverPlayer: ServerPlayer
  private val customTitle: String?
  private var itemResultNMS: ItemStack? = null
  /**
   * Becomes true on the first setItemResult and is never reset, so text updates resend the result
   * only after one has been set.
   */
  private var isUsingResultSlot: Boolean = false
  private var writtenText : String

  /**
   * Access is bound to block position 0, 0, 0 of the player's world, and checkReachable is turned
   * off so distance from that block does not close the menu.
   */
  protected constructor(serverPlayer: ServerPlayer, world: Level, i: Int, playerInventory: Inventory, customTitle: String?) : super(i, playerInventory, ContainerLevelAccess.create(world, BlockPos(0, 0, 0))) {
    this.serverPlayer = serverPlayer
    this.customTitle = customTitle
    this.writtenText = ""
    this.checkReachable = false
    try {
      // The result container and rename text are replaced by reflection with a fresh
      // ResultContainer and an empty string; a failure is only printed and construction goes on.
      val fResult = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
      val fRenameText = AnvilMenu::class.java.getDeclaredField("itemName")
      fResult.isAccessible = true
      fRenameText.isAccessible = true
      fResult.set(this, ResultContainer())
      fRenameText.set(this, "")
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  constructor(player: Player, title: String?) : this(
    (player as CraftPlayer).handle,
    (player.world as CraftWorld).handle,
    player.handle.nextContainerCounter(),
    player.handle.inventory, title
  ) {
  }

  override var textWriting: String?
    get() = this.writtenText
    set(value) {
      // A null text is stored as an empty string. The packets below address the player's current
      // container menu, put the stored result in slot 2 and set data property 0 to 0.
      this.writtenText = value ?: ""
      val item = this.itemResultNMS
      if (isUsingResultSlot && item != null) {
        this.serverPlayer.connection.send(ClientboundContainerSetSlotPacket(this.serverPlayer.containerMenu.containerId, this.serverPlayer.containerMenu.stateId, 2, item))
        this.serverPlayer.connection.send(ClientboundContainerSetDataPacket(this.serverPlayer.containerMenu.containerId, 0, 0))
      }
    }

  override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
    return this.bukkitView.topInventory
  }

  override fun updateTitle() {
    // The title changes by reopening the anvil screen under the same id, after which the client
    // needs every slot and the result sent again.
    this.serverPlayer.connection.send(ClientboundOpenScreenPacket(this.serverPlayer.containerMenu.containerId, MenuType.ANVIL, Component.nullToEmpty(this.customTitle)))
    this.serverPlayer.containerMenu.sendAllDataToRemote()
    val item = this.itemResultNMS
    if (item != null) this.serverPlayer.connection.send(ClientboundContainerSetSlotPacket(this.serverPlayer.containerMenu.containerId, this.serverPlayer.containerMenu.stateId, 2, item))
    this.serverPlayer.connection.send(ClientboundContainerSetDataPacket(this.serverPlayer.containerMenu.containerId, 0, 0))
  }

  override fun removed(player: net.minecraft.world.entity.player.Player) {
    super.removed(player)
  }

  // Leave the slots alone on close so their items aren't handed back to the player
  override fun clearContainer(player: net.minecraft.world.entity.player.Player, container: Container) {
  }

  override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
    // Slot numbers other than 0, 1 and 2 are ignored.
    when (slot) {
      0 -> setItemLeft(itemStack)
      1 -> setItemRight(itemStack)
      2 -> setItemResult(itemStack)
    }
  }

  override fun setItemLeft(item: org.bukkit.inventory.ItemStack?) {
    getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(item))
  }

  override fun setItemRight(item: org.bukkit.inventory.ItemStack?) {
    getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(item))
  }

  override fun setItemResult(item: org.bukkit.inventory.ItemStack?) {
    val stack = CraftItemStack.asNMSCopy(item)
    stack.setPopTime(0)
    // The copy is kept so that later text updates and updateTitle can resend it.
    this.itemResultNMS = stack
    val slot = getSlot(2)
    slot.setByPlayer(itemResultNMS ?: ItemStack.EMPTY)
    this.isUsingResultSlot = true
  }

}
