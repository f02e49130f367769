/*
 * Implements an anvil menu used as an input screen rather than a real anvil: it is bound to one
 * player, skips reach checks and has no block behind it. Bukkit stacks are placed through the
 * setItem methods, and the result stack is also cached so it can be sent by hand. Whenever
 * textWriting changes or updateTitle runs, the cached result is pushed to slot 2 and data value 0,
 * the anvil's cost, is sent as 0.
 */
package ru.cysara.playerprofile.nms.v1_21_R6.entity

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
import org.bukkit.entity.Player
import ru.cysara.playerprofile.CustomAnvilContainer

class ImplCustomAnvilContainer : AnvilMenu, CustomAnvilContainer {

    private val serverPlayer: ServerPlayer

    private val customTitle: String?
    private var itemResultNMS: ItemStack? = null
    /**
     * This becomes true only once setItemResult has run; until then text changes send nothing.
     */
    private var isUsingResultSlot = false
    override var textWriting: String? = ""
        set(value) {
            // A null is stored as an empty string, so reads never return null.
            field = value ?: ""
            if (isUsingResultSlot && itemResultNMS != null) {
                // These packets address the player's currently open menu, so they only reach this
                // anvil while it is the one open.
                serverPlayer.connection.send(
                    ClientboundContainerSetSlotPacket(
                        serverPlayer.containerMenu.containerId,
                        serverPlayer.containerMenu.stateId,
                        2,
                        itemResultNMS!!
                    )
                )
                serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId,
                    0,
                    0
                ))
            }
        }

    /**
     * Unwraps the Bukkit player and world, and takes the next container id from the player.
     */
    constructor(player: Player, title: String?): this(
        (player as CraftPlayer).handle,
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.inventory,
        title
    )

    protected constructor(serverPlayer: ServerPlayer, world: Level, i: Int, playerInventory: Inventory, customTitle: String?)
            : super(
        i,
        playerInventory,
        ContainerLevelAccess.create(world, BlockPos.ZERO)
    ) {
        this.customTitle = customTitle
        this.serverPlayer = serverPlayer
        // Turned off so the menu stays valid even though no anvil block exists at BlockPos.ZERO.
        checkReachable = false
        // Both fields are looked up before either is set. If a lookup fails, the stack trace is
        // printed and neither field is replaced, leaving the superclass values.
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

    override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
        return bukkitView.topInventory
    }

    /**
     * Reopens the anvil screen under the same container id with the custom title, where a null
     * title becomes empty text. It then resends all contents and the cached result, and sets the
     * cost to 0.
     */
    override fun updateTitle() {
        serverPlayer.connection.send(ClientboundOpenScreenPacket(serverPlayer.containerMenu.containerId, MenuType.ANVIL, Component.nullToEmpty(customTitle)))
        serverPlayer.containerMenu.sendAllDataToRemote()
        if (itemResultNMS != null) {
            serverPlayer.connection.send(ClientboundContainerSetSlotPacket(serverPlayer.containerMenu.containerId,
                serverPlayer.containerMenu.stateId,
                2,
                itemResultNMS!!
            ))
        }
        serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0))
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    // Items are not handed back to the player when the menu closes
    override fun clearContainer(p: net.minecraft.world.entity.player.Player, c: Container) { }

    /**
     * Slots 0, 1 and 2 are left, right and result; any other index is ignored.
     */
    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
        when (slot) {
            0 -> {
                setItemLeft(itemStack)
            }
            1 -> {
                setItemRight(itemStack)
            }
            2 -> {
                setItemResult(itemStack)
            }
        }
    }

    override fun setItemLeft(item: org.bukkit.inventory.ItemStack?) {
        getSlot(0).setByPlayer(org.bukkit.craftbukkit.inventory.CraftItemStack.asNMSCopy(item))
    }

    override fun setItemRight(item: org.bukkit.inventory.ItemStack?) {
        getSlot(1).setByPlayer(org.bukkit.craftbukkit.inventory.CraftItemStack.asNMSCopy(item))
    }

    override fun setItemResult(item: org.bukkit.inventory.ItemStack?) {
        val itemNms = org.bukkit.craftbukkit.inventory.CraftItemStack.asNMSCopy(item)
        // A zero pop time keeps the client from playing the pickup bounce for this stack.
        itemNms.setPopTime(0)
        itemResultNMS = itemNms
        getSlot(2).setByPlayer(itemResultNMS ?: ItemStack.EMPTY)
        // From here on, every textWriting change resends this stack.
        isUsingResultSlot = true
    }
}
