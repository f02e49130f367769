/*
 * Implements an anvil menu that no block drives, built for one player, shown under a chosen title
 * through updateTitle and filled from Bukkit items through setItemAuto or the per-slot setters.
 * Creation turns off the reach check and, through reflection, swaps in a new result container and
 * blanks the rename text. Once a result item has been set, each textWriting update resends that
 * stored item to slot 2 along with a zero for data property 0. clearContainer has an empty body,
 * so the base handling of input items on close does not run.
 */
package ru.cysara.playerprofile.nms.v1_21_R4.entity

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
    containerId: Int,
    playerInventory: Inventory,
    private val customTitle: String?
) : AnvilMenu(containerId, playerInventory, ContainerLevelAccess.create(world, BlockPos.ZERO)), CustomAnvilContainer {
    /**
     * Result from setItemResult, kept so that textWriting and updateTitle can resend it; it stays
     * null until a result is set.
     */
    private var itemResultNMS: ItemStack? = null
    /**
     * Set to true by the first setItemResult and never cleared. Until then, textWriting only
     * stores the text.
     */
    private var isUsingResultSlot: Boolean = false
    private var writtenText: String = ""

    init {
        // The menu is tied to BlockPos.ZERO rather than a placed anvil, so the base distance check
        // is disabled to keep it from being judged out of reach.
        checkReachable = false

        // Replace the result container and reset the rename text
        try {
            val fResult = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val fRenameText = AnvilMenu::class.java.getDeclaredField("itemName")
            fResult.setAccessible(true)
            fRenameText.setAccessible(true)
            fResult.set(this, ResultContainer())
            fRenameText.set(this, "")
        } catch (e: Exception) {
            // On failure the stack trace is printed and construction goes on with the base result
            // container and rename text.
            e.printStackTrace()
        }
    }

    /**
     * Takes the NMS player, its level, the next container id and its inventory from the Bukkit
     * player.
     */
    constructor(player: Player, title: String?) : this(
        (player as CraftPlayer).handle,
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.getInventory(),
        title
    )

    override var textWriting: String?
        get() = writtenText
        set(textWriting) {
            var text = textWriting
            // A null value is stored as an empty string, so the getter never returns null.
            if (text == null) text = ""
            writtenText = text

            if (isUsingResultSlot) {
                if (itemResultNMS == null) return
                // Slot 2 is the result slot. The packet carries the id and state id of the
                // player's currently open menu, not this menu's own, so it targets whatever screen
                // the player has open.
                serverPlayer.connection.send(
                    ClientboundContainerSetSlotPacket(
                        serverPlayer.containerMenu.containerId,
                        serverPlayer.containerMenu.getStateId(),
                        2,
                        itemResultNMS!!
                    )
                )
                // After each result resend, data property 0 is set to 0.
                serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0))
            }
        }

    override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
        return bukkitView.topInventory
    }

    override fun updateTitle() {
        // Reopens the anvil screen under the open menu's id with the new title; a null title
        // becomes empty text.
        serverPlayer.connection.send(
            ClientboundOpenScreenPacket(
                serverPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(customTitle)
            )
        )
        // Once all menu data has been resent, the stored result and a zero for property 0 are
        // pushed on top, in that order.
        serverPlayer.containerMenu.sendAllDataToRemote()
        if (itemResultNMS != null) {
            serverPlayer.connection.send(
                ClientboundContainerSetSlotPacket(
                    serverPlayer.containerMenu.containerId,
                    serverPlayer.containerMenu.getStateId(),
                    2,
                    itemResultNMS!!
                )
            )
        }
        serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0))
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    override fun clearContainer(p: net.minecraft.world.entity.player.Player, c: Container) {
    }

    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
        // Slots outside 0 to 2 are ignored.
        when (slot) {
            0 -> setItemLeft(itemStack)
            1 -> setItemRight(itemStack)
            2 -> setItemResult(itemStack)
        }
    }

    override fun setItemLeft(item: org.bukkit.inventory.ItemStack?) {
        // The Bukkit item is converted to an NMS copy before it is placed through the slot.
        getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(item))
    }

    override fun setItemRight(item: org.bukkit.inventory.ItemStack?) {
        getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(item))
    }

    override fun setItemResult(item: org.bukkit.inventory.ItemStack?) {
        val stack = CraftItemStack.asNMSCopy(item)
        stack.popTime = 0
        this.itemResultNMS = stack
        getSlot(2).setByPlayer(this.itemResultNMS ?: ItemStack.EMPTY)
        // From here on, every textWriting change also resends the stored result.
        isUsingResultSlot = true
    }
}
