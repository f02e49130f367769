/*
 * Builds an anvil menu that is not bound to a real block, for use as a custom interface. Callers
 * put Bukkit items into slots 0 to 2 through the setItem methods. The client's typed text comes in
 * through textWriting. Once a result item has been set, every text update re-sends that item to
 * slot 2, so the client keeps showing it. updateTitle reopens the screen with the custom title and
 * re-syncs everything. clearContainer does nothing, so the menu keeps its items when it closes.
 */
package ru.cysara.playerprofile.nms.v26_1.entity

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
 * Only the secondary constructor is public. It takes the level, inventory and a fresh container id
 * from the Bukkit player.
 */
class ImplCustomAnvilContainer protected constructor(
    private val serverPlayer: ServerPlayer,
    world: Level,
    i: Int,
    playerInventory: Inventory,
    private val customTitle: String?
) : AnvilMenu(i, playerInventory, ContainerLevelAccess.create(world, BlockPos.ZERO)), CustomAnvilContainer {

    /**
     * This is the last result given to setItemResult, and it is re-sent on text changes and title
     * refreshes.
     */
    private var itemResultNMS: ItemStack? = null
    /**
     * This becomes true on the first setItemResult and is never reset in this class.
     */
    private var isUsingResultSlot = false
    private var writtenText: String = ""

    init {
        // This turns off the reach check, since the access position is BlockPos.ZERO and not near
        // the player.
        checkReachable = false

        // Replace the private result container and reset the rename text
        try {
            val fResult = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val fRenameText = AnvilMenu::class.java.getDeclaredField("itemName")
            fResult.setAccessible(true)
            fRenameText.setAccessible(true)
            // Here a new ResultContainer replaces the one the superclass built. If the reflection
            // fails, the error is only printed and the menu keeps the superclass values.
            fResult.set(this, ResultContainer())
            fRenameText.set(this, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    constructor(player: Player, title: String?) : this(
        (player as CraftPlayer).getHandle(),
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.inventory,
        title
    )

    override var textWriting: String?
        get() {
        return writtenText
    }

        set(text) {
        // Null is stored as an empty string, so the getter never returns null.
        val t = text ?: ""
        this.writtenText = t

        // For example, after setItemResult(x), each new text sends x to slot 2 and then a data
        // update with property 0 set to 0.
        if (isUsingResultSlot && itemResultNMS != null) {
            // The packet targets the player's currently open menu id and state id, not this menu's
            // own fields.
            serverPlayer.connection.send(ClientboundContainerSetSlotPacket(serverPlayer.containerMenu.containerId, serverPlayer.containerMenu.stateId, 2, itemResultNMS!!))
            serverPlayer.connection.send(ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0))
        }
    }

    override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
        return bukkitView.topInventory
    }

    override fun updateTitle() {
        // Sending an open-screen packet with the same container id changes the title on the
        // client. sendAllDataToRemote then re-syncs the slots and data that the reopen cleared.
        serverPlayer.connection.send(
            ClientboundOpenScreenPacket(
                serverPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(customTitle)
            )
        )
        serverPlayer.containerMenu.sendAllDataToRemote()

        // The stored result is sent after the full sync, so it is not lost when the sync runs.
        itemResultNMS?.let {
            serverPlayer.connection.send(
                ClientboundContainerSetSlotPacket(
                    serverPlayer.containerMenu.containerId,
                    serverPlayer.containerMenu.stateId,
                    2,
                    it
                )
            )
        }
        serverPlayer.connection.send(
            ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0)
        )
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    // Items stay in the menu instead of being returned to the player
    override fun clearContainer(p: net.minecraft.world.entity.player.Player, c: Container) {
    }

    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
        // Slots other than 0, 1 and 2 are ignored.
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
        val nmsItem = CraftItemStack.asNMSCopy(item)
        // The pop time is reset on the copy before it is stored and placed.
        nmsItem.setPopTime(0)
        itemResultNMS = nmsItem
        getSlot(2).setByPlayer(itemResultNMS ?: ItemStack.EMPTY)
        // The flag is set only after the slot write, so text updates start re-sending from here
        // on.
        isUsingResultSlot = true
    }
}
