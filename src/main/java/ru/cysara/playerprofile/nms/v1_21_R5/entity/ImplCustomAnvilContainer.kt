/*
 * An anvil menu tied to no real block, which the plugin fills itself. Slots are filled from Bukkit
 * items, and the rename text comes in from outside through textWriting. Reach checks are turned
 * off, and items left in the anvil are not returned on close. Once setItemResult has run, each
 * text change resends the stored result to slot 2 and sets data property 0 to 0. updateTitle
 * reopens the screen with the custom title and then resends all contents.
 */
package ru.cysara.playerprofile.nms.v1_21_R5.entity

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

class ImplCustomAnvilContainer protected constructor(
    private val serverPlayer: ServerPlayer,
    world: Level,
    i: Int,
    playerInventory: Inventory,
    private val customTitle: String?
) : AnvilMenu(i, playerInventory, ContainerLevelAccess.create(world, BlockPos.ZERO)), CustomAnvilContainer {

    /**
     * This holds the copy from the last setItemResult call and stays null until that method runs.
     */
    private var itemResultNMS: ItemStack? = null
    /**
     * Set only by setItemResult and never cleared; while it is false, setting textWriting just
     * stores the text.
     */
    private var isUsingResultSlot = false
    private var writtenText = ""

    init {
        this.writtenText = ""
        // Turning this off keeps the menu valid even though the player is nowhere near
        // BlockPos.ZERO.
        this.checkReachable = false
        // The result container and rename text are replaced by reflection; if that fails, the
        // error is printed and construction still finishes.
        try {
            val fResult = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val fRenameText = AnvilMenu::class.java.getDeclaredField("itemName")
            fResult.isAccessible = true
            fRenameText.isAccessible = true
            fResult[this] = ResultContainer()
            fRenameText[this] = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * It takes the handle, world and next container id from the player; a non-Craft player or
     * world fails the cast.
     */
    constructor(player: Player, title: String?) : this(
        (player as CraftPlayer).handle,
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.inventory,
        title
    )

    override var textWriting: String?
        get() = writtenText
        set(value) {
            // A null value is stored as "", so the getter never returns null.
            writtenText = value ?: ""
            val result = itemResultNMS
            if (this.isUsingResultSlot && result != null) {
                val connection = serverPlayer.connection
                // The packets go to the menu the player currently has open, not necessarily this
                // one.
                val containerId = serverPlayer.containerMenu.containerId
                val stateId = serverPlayer.containerMenu.stateId
                // Slot 2 is the result slot, and the stored item is sent as it is, whatever the
                // anvil computed for the inputs.
                connection.send(ClientboundContainerSetSlotPacket(containerId, stateId, 2, result))
                serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0))
            }
        }

    override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
        return bukkitView.topInventory
    }

    override fun updateTitle() {
        // Reopening with the same container id replaces the title on the client. The full sync
        // after it resends the slots.
        serverPlayer.connection.send(ClientboundOpenScreenPacket(serverPlayer.containerMenu.containerId, MenuType.ANVIL, Component.nullToEmpty(customTitle)))
        serverPlayer.containerMenu.sendAllDataToRemote()
        // The stored result is sent after the full sync, so the client ends up showing it in slot
        // 2.
        itemResultNMS?.let {
            serverPlayer.connection.send(ClientboundContainerSetSlotPacket(serverPlayer.containerMenu.containerId, serverPlayer.containerMenu.stateId, 2, it))
        }
        serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0))
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    // Items left in the anvil are not handed back to the player
    override fun clearContainer(p: net.minecraft.world.entity.player.Player, c: Container) {
    }

    /**
     * Slots outside 0 to 2 are ignored.
     */
    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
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
        val itemStack = CraftItemStack.asNMSCopy(item)
        // The copy's popTime is set to 0 before it is stored and placed.
        itemStack.popTime = 0
        itemResultNMS = itemStack
        val slot = getSlot(2)
        slot.setByPlayer(itemResultNMS ?: ItemStack.EMPTY)
        // From here on, each textWriting change pushes this item to the client again.
        isUsingResultSlot = true
    }
}
