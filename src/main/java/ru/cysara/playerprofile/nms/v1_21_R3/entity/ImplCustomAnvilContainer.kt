/*
 * Anvil menu driven entirely by the plugin: the reach check is off, closing it does not hand its
 * items back, and slot 2 shows an item the plugin sets. The public constructor takes the player's
 * next container id and inventory, and init then replaces the result container and rename text by
 * reflection. Once setItemResult has stored an item, each change to textWriting resends that item
 * to slot 2 and a zero for data property 0. The packet handler is what changes textWriting.
 * updateTitle reopens the screen with customTitle and resends the same state.
 */
package ru.cysara.playerprofile.nms.v1_21_R3.entity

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

class ImplCustomAnvilContainer protected constructor(private val serverPlayer: ServerPlayer,
                               world: Level, containerId: Int,
                               playerInventory: Inventory,
                               private val customTitle: String?
) : AnvilMenu(containerId, playerInventory, ContainerLevelAccess.create(world, BlockPos.ZERO)), CustomAnvilContainer
{
    // Each call takes a fresh id from the player's container counter; the player must be a
    // CraftPlayer in a CraftWorld, or the casts throw.
    constructor(player: Player, title: String?) : this(
        (player as CraftPlayer).handle,
        (player.world as CraftWorld).handle,
        player.handle.nextContainerCounter(),
        player.handle.inventory,
        title
    )

    init
    {
        // With the check off, the menu is not closed for being out of range of its access position
        // at BlockPos.ZERO.
        checkReachable = false
        try
        {
            // If either field is missing, the stack trace is printed and the menu keeps the values
            // its superclass set.
            val fResult = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val fRenameText = AnvilMenu::class.java.getDeclaredField("itemName")

            fResult.isAccessible = true
            fRenameText.isAccessible=true

            // A fresh ResultContainer replaces the one the superclass built, and the rename text
            // starts empty.
            fResult[this] = ResultContainer()
            fRenameText[this] = ""
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // Returns the anvil's own slots, not the player's inventory.
    override fun getBukkitInventory() = bukkitView.topInventory

    /**
     * Используется для того, чтобы принять название предмета. В этой версии сработает только через пакеты (кастомный обработчик)
     */
    override var textWriting: String? = ""
        set(value) {
            // Null is stored as an empty string, so the getter never returns null.
            field = value ?: ""
            // Before setItemResult has run, a rename sends nothing.
            if (usingResultSlot)
            {
                val connection = serverPlayer.connection
                // The ids come from the player's currently open menu, not from this instance, so
                // the packets only fit when this anvil is the open one.
                val containerId = serverPlayer.containerMenu.containerId
                val stateId = serverPlayer.containerMenu.stateId
                val itemResultNMS = this.itemResultNMS ?: return

                connection.send(ClientboundContainerSetSlotPacket(containerId, stateId, 2, itemResultNMS))
                serverPlayer.connection.send(
                    ClientboundContainerSetDataPacket(serverPlayer.containerMenu.containerId, 0, 0)
                )
            }
        }

    override fun updateTitle() {
        // An open-screen packet with the same container id makes the client show the screen again
        // under the new title. sendAllDataToRemote then resends slots and data. The stored result
        // and the zero value are sent after it, so they are what the client ends up with.
        serverPlayer.connection.send(
            ClientboundOpenScreenPacket(
                serverPlayer.containerMenu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(this.customTitle)
            )
        )
        serverPlayer.containerMenu.sendAllDataToRemote()

        itemResultNMS?.let { itemStack ->
            serverPlayer.connection.send(
                ClientboundContainerSetSlotPacket(
                    serverPlayer.containerMenu.containerId,
                    serverPlayer.containerMenu.stateId,
                    2,
                    itemStack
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

    // Set only by setItemResult; while it is null, textWriting and updateTitle send no slot
    // packet.
    private var itemResultNMS: ItemStack? = null
    private var usingResultSlot = false
    // With an empty body, items left in the slots are not moved to the player when the menu
    // closes.
    override fun clearContainer(p: net.minecraft.world.entity.player.Player, c: Container) {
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
        stack.popTime = 0
        this.itemResultNMS = stack

        getSlot(2).setByPlayer(this.itemResultNMS ?: ItemStack.EMPTY)
        // From here on every rename resends this item; nothing in this class resets the flag.
        usingResultSlot = true
    }
}
