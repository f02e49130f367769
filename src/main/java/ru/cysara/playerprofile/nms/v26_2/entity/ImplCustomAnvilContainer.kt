/*
 * Builds an anvil menu with no real anvil block behind it, so a plugin can show items, read what
 * the player types and control the result slot. Callers fill slots 0 to 2 with Bukkit items, and
 * typed text arrives through textWriting, which PChannelHandler sets from rename packets. Once
 * setItemResult has run, each text change and each updateTitle resends the stored result to slot 2
 * with a cost of zero. updateTitle redraws the client screen under customTitle.
 */
package ru.cysara.playerprofile.nms.v26_2.entity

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

    private var writtenText = ""
    private var resultItem: ItemStack? = null
    /**
     * Set by the first setItemResult and never cleared. Until then, text changes send no packets.
     */
    private var usesResultSlot = false

    init {
        // Turns off the distance check, since the access position is BlockPos.ZERO rather than a
        // spot near the player.
        checkReachable = false

        // Give the menu its own result container and an empty item name
        try {
            val resultField = ItemCombinerMenu::class.java.getDeclaredField("resultSlots")
            val nameField = AnvilMenu::class.java.getDeclaredField("itemName")
            resultField.isAccessible = true
            nameField.isAccessible = true

            resultField.set(this, ResultContainer())
            nameField.set(this, "")
        } catch (exception: Exception) {
            // A reflection failure is only logged. The menu then keeps the result container and
            // name set up by AnvilMenu.
            exception.printStackTrace()
        }
    }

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
        // Null is stored as an empty string, so the getter never returns null.
        writtenText = value ?: ""

        if (usesResultSlot)
            sendResultItem()
    }

    override fun getBukkitInventory() = bukkitView.topInventory

    override fun updateTitle() {
        val menu = serverPlayer.containerMenu
        // An open-screen packet with the current menu's id redraws the client screen under
        // customTitle. sendAllDataToRemote then resends slots and data. The stored result goes
        // last, so it replaces whatever that resend put in slot 2.
        serverPlayer.connection.send(
            ClientboundOpenScreenPacket(
                menu.containerId,
                MenuType.ANVIL,
                Component.nullToEmpty(customTitle)
            )
        )
        menu.sendAllDataToRemote()
        sendResultItem()
    }

    private fun sendResultItem() {
        val item = resultItem ?: return
        val menu = serverPlayer.containerMenu

        // Slot 2 is the anvil output, and data property 0 is the anvil's repair cost, forced to 0
        // here.
        serverPlayer.connection.send(
            ClientboundContainerSetSlotPacket(menu.containerId, menu.stateId, 2, item)
        )
        serverPlayer.connection.send(
            ClientboundContainerSetDataPacket(menu.containerId, 0, 0)
        )
    }

    override fun removed(player: net.minecraft.world.entity.player.Player) {
        super.removed(player)
    }

    // Items placed in this anvil are not handed back to the player
    override fun clearContainer(player: net.minecraft.world.entity.player.Player, container: Container) {
    }

    override fun setItemAuto(slot: Int, itemStack: org.bukkit.inventory.ItemStack?) {
        // Indices other than 0, 1 and 2 are ignored.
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
        // The converted copy is kept, so later resends show this stack even if slot 2 has changed
        // since.
        resultItem = nmsItem

        getSlot(2).setByPlayer(resultItem ?: ItemStack.EMPTY)
        usesResultSlot = true
    }
}
