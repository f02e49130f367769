/*
 * An anvil menu based on the vanilla AnvilMenu for screens driven by the plugin. Its access point
 * is a fixed position, reach checks are off, and its result container and rename text are replaced
 * by reflection when it is created. Items arrive as Bukkit stacks and are copied into server
 * stacks. The result item is kept so it can be pushed to the client again whenever the rename text
 * changes or the title is refreshed.
 */
package ru.cysara.playerprofile.nms.v1_21_R7.entity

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
    id: Int,
    playerInventory: Inventory,
    private val customTitle: String?
) : AnvilMenu(id, playerInventory, ContainerLevelAccess.create(world, BlockPos.ZERO)),
    CustomAnvilContainer {

    private var itemResultNMS: ItemStack? = null
    /**
     * Becomes true on the first setItemResult call and is never reset here; it gates the resend in
     * the textWriting setter.
     */
    private var isUsingResultSlot = false
    private var writtenText: String = ""

    init {
        // Turns the distance check off, since the access position is BlockPos.ZERO and not a block
        // near the player.
        checkReachable = false
        try {
            val fResult = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val fRenameText = AnvilMenu::class.java.getDeclaredField("itemName")
            fResult.isAccessible = true
            fRenameText.isAccessible = true
            // Runs after the AnvilMenu constructor, so these values replace the ones it set. If
            // reflection fails, the stack trace is printed and the vanilla values stay.
            fResult[this] = ResultContainer()
            fRenameText[this] = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the player's next container id, so the menu must be built for the player who will view
     * it.
     */
    constructor(player: Player, title: String?) : this(
        (player as CraftPlayer).handle,
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.inventory,
        title
    )

    override fun clearContainer(p: net.minecraft.world.entity.player.Player, c: Container) {
        // A no-op in place of vanilla clearing, so items in the input slots are left as they are.
        return
    }

    override var textWriting: String?
        get() {
        return writtenText
    }

        set(value) {
        // A null text is stored as an empty string, so the getter never returns null.
        val valueFinal = value ?: ""
        writtenText = valueFinal
        val result = itemResultNMS

        // Once a result has been set, any text change resends it to slot 2 of the player's open
        // menu and then sends data property 0 as 0.
        if (isUsingResultSlot && result != null) {
            serverPlayer.connection.send(
                ClientboundContainerSetSlotPacket(
                    serverPlayer.containerMenu.containerId,
                    serverPlayer.containerMenu.stateId,
                    2,
                    result
                )
            )

            serverPlayer.connection.send(
                ClientboundContainerSetDataPacket(
                    serverPlayer.containerMenu.containerId,
                    0,
                    0
                )
            )
        }
    }

    override fun getBukkitInventory(): org.bukkit.inventory.Inventory {
        return bukkitView.getTopInventory()
    }

    override fun updateTitle() {
        // Sends an open-screen packet that reuses the current container id with the custom title;
        // a null title becomes an empty component. It addresses the player's current menu, so it
        // only reaches this container while this container is the one open.
        serverPlayer.connection.send(
            ClientboundOpenScreenPacket(
                serverPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(customTitle)
            )
        )
        // Resyncs every slot and data value after the reopen, then sends the stored result and
        // property 0 on top of them.
        serverPlayer.containerMenu.sendAllDataToRemote()
        if (itemResultNMS != null) {
            serverPlayer.connection.send(
                ClientboundContainerSetSlotPacket(
                    serverPlayer.containerMenu.containerId,
                    serverPlayer.containerMenu.stateId,
                    2,
                    itemResultNMS!!
                )
            )
        }
        serverPlayer.connection.send(
            ClientboundContainerSetDataPacket(
                serverPlayer.containerMenu.containerId,
                0,
                0
            )
        )
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
        // Slot 0 is the left input, 1 the right input and 2 the result; any other index is
        // ignored.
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
        nmsItem.setPopTime(0)
        itemResultNMS = nmsItem
        this.getSlot(2).setByPlayer(itemResultNMS ?: ItemStack.EMPTY)
        isUsingResultSlot = true
    }
}
