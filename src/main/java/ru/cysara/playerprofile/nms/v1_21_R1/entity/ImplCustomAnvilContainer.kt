/*
 * Builds a server-side anvil menu that is tied to a player rather than to a real block, with its
 * three slots and title driven from plugin code through CustomAnvilContainer. The secondary
 * constructor takes the player handle, world, next container id and inventory from a Bukkit
 * Player. Setting the result slot records that stack and raises a flag. After that, updateTitle
 * and every textWriting assignment send the stack to the client again along with a zero data
 * value.
 */
package ru.cysara.playerprofile.nms.v1_21_R1.entity

import java.lang.reflect.Field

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

/**
 * The level access points at block position 0,0,0 in the player's world, so the menu has no real
 * anvil block behind it.
 */
class ImplCustomAnvilContainer protected constructor(
    private val serverPlayer: ServerPlayer,
    world: Level,
    i: Int,
    playerInventory: Inventory,
    private val customTitle: String?
) : AnvilMenu(
    i,
    playerInventory,
    ContainerLevelAccess.create(world, BlockPos(0, 0, 0))
), CustomAnvilContainer {

    /**
     * Calling nextContainerCounter advances the player's container id, so each construction gets a
     * fresh id.
     */
    constructor(player: Player, title: String?) : this(
        (player as CraftPlayer).handle,
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.inventory,
        title
    )

    private var itemResultNMS: ItemStack? = null
    private var isUsingResultSlot: Boolean = false
    override var textWriting: String? = ""
        set(value) {
            // A null assignment is stored as an empty string.
            field = value ?: ""
            if (this.isUsingResultSlot && this.itemResultNMS != null) {
                // The window id and state id come from the player's currently open menu. The
                // packet rewrites slot 2 with the recorded result, and the next packet sets data
                // property 0 to 0.
                serverPlayer.connection.send(ClientboundContainerSetSlotPacket(serverPlayer.containerMenu.containerId,
                    serverPlayer.containerMenu.stateId, 2, this.itemResultNMS!!))
                serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId,
                    0, 0))
            }
        }

    init {
        // This turns off the reach check, so the menu is not closed because the player is far from
        // the block position.
        checkReachable = false
        try {
            val fResult: Field = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val fRenameText: Field = AnvilMenu::class.java.getDeclaredField("itemName")
            fResult.isAccessible = true
            fRenameText.isAccessible = true
            // The result container is swapped for a fresh ResultContainer and the rename text is
            // cleared. On a reflection failure the stack trace is printed and construction goes on
            // with the inherited values.
            fResult[this] = ResultContainer()
            fRenameText[this] = ""
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
        return this.bukkitView.topInventory
    }

    override fun updateTitle() {
        // This reopens the anvil screen under the same window id with the custom title. A null
        // title becomes an empty component.
        serverPlayer.connection.send(ClientboundOpenScreenPacket(serverPlayer.containerMenu.containerId, MenuType.ANVIL,
            Component.nullToEmpty(customTitle)))
        // Reopening the screen needs a full resync of the slots and data, and then the recorded
        // result is written over slot 2.
        serverPlayer.containerMenu.sendAllDataToRemote()
        if(this.itemResultNMS != null) {
            serverPlayer.connection.send(ClientboundContainerSetSlotPacket(serverPlayer.containerMenu.containerId,
                serverPlayer.containerMenu.stateId, 2, this.itemResultNMS!!))
        }
        serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId,
            0, 0))
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    // Items placed in this menu are not handed back to the player on close
    override fun clearContainer(player: net.minecraft.world.entity.player.Player, container: Container) {
        return
    }

    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
        // Any slot other than 0, 1 or 2 is ignored.
        when(slot) {
            0 -> setItemLeft(itemStack)
            1 -> setItemRight(itemStack)
            2 -> setItemResult(itemStack)
        }
    }

    override fun setItemLeft(itemStack: org.bukkit.inventory.ItemStack?) {
        this.getSlot(0).setByPlayer(CraftItemStack.asNMSCopy(itemStack))
    }

    override fun setItemRight(itemStack: org.bukkit.inventory.ItemStack?) {
        this.getSlot(1).setByPlayer(CraftItemStack.asNMSCopy(itemStack))
    }

    override fun setItemResult(itemStack: org.bukkit.inventory.ItemStack?) {
        // A copy is stored so that later changes to the Bukkit stack do not reach the slot.
        this.itemResultNMS = CraftItemStack.asNMSCopy(itemStack)
        this.itemResultNMS?.popTime = 0
        // A null copy falls back to the empty stack.
        this.getSlot(2).setByPlayer(this.itemResultNMS ?: ItemStack.EMPTY)
        // From here on, every textWriting assignment sends the result slot again.
        this.isUsingResultSlot = true
    }
}
