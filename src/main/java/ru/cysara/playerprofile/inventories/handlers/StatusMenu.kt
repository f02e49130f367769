/*
 * Runs the anvil menu where a player types a new status. create clones this configured template,
 * gives the copy its owner, title and an anvil container from the NMS handler, opens it, fills its
 * slots and stores it on the owner's data. Clicking the accept slot checks the typed text against
 * the plugin's length limits and, if it passes, saves it as the status. Clicking any other slot,
 * or closing the anvil, leads the owner back through the cancel path.
 */
package ru.cysara.playerprofile.inventories.handlers

import java.util.HashMap

import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.inventory.AnvilInventory

import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.Menu
import ru.cysara.playerprofile.inventories.Slot
import ru.cysara.playerprofile.inventories.SlotType
import ru.cysara.playerprofile.utils.FoliaScheduler

/**
 * Logic handler for the "Change Status" menu.
 * Manages the anvil interface and saving of the new status.
 */
class StatusMenu(
    title: String,
    titleStates: List<Menu.TitleState>?,
    slots: Map<Int, Slot>
) : Menu<AnvilInventory>(title, titleStates, slots, "", false) {
    /**
     * Set only on the clone made in create; the template keeps null.
     */
    override var customAnvilContainer: CustomAnvilContainer? = null
    /**
     * Same PlayerData as owner, kept for the click and close handlers.
     */
    private var internalPlayerData: PlayerData? = null

    override fun create(plugin: PlayerProfile?, owner: PlayerData?, viewer: Player?): AnvilInventory? {
        if (plugin == null || owner == null) return null
        val player = owner.offlinePlayer?.getPlayer()
        if (player == null) return null

        // Working on a clone keeps the template's slots unchanged, since getClone copies every
        // slot.
        val menuClone = this.getClone() as StatusMenu
        menuClone.owner = owner
        // The menu's viewer is the owner's own online player.
        menuClone.viewer = player
        menuClone.titlePlaceholders(player)
        menuClone.internalPlayerData = owner

        val nmsHandler = plugin.nmsHandler
        if (nmsHandler == null) return null

        val customAnvil = nmsHandler.getCustomAnvil(player, menuClone.getTitle())
        if (customAnvil == null) return null
        menuClone.customAnvilContainer = customAnvil

        val anvil = customAnvil.getBukkitInventory() as? AnvilInventory
        if (anvil == null) return null

        menuClone.handle = anvil
        anvil.repairCost = 0
        anvil.maximumRepairCost = 0

        player.openInventory(anvil)
        // setItems needs owner and customAnvilContainer, both assigned above; if either is missing
        // it returns without filling.
        menuClone.setItems()
        owner.statusMenu = menuClone
        return anvil
    }

    override fun setItems() {
        val ownerData = owner ?: return
        val player = ownerData.offlinePlayer?.getPlayer()
        if (player == null) return
        val anvil = customAnvilContainer ?: return

        for (slot in slots.values) {
            slot.getActiveState(ownerData, player)
            val itemStack = slot.getItemPlaceholders(ownerData, player)
            // Each slot's item is placed by its configured number through the custom container,
            // not the Bukkit inventory.
            anvil.setItemAuto(slot.number, itemStack)
        }
        // Refreshes the anvil title after the slots are filled.
        anvil.updateTitle()
    }

    override fun onClick(event: InventoryClickEvent?) {
        if (event == null) return
        // A click on a position with no configured slot does nothing.
        val slot = getSlot(event.slot)
        if (slot == null) return
        val pData = internalPlayerData ?: return
        val anvil = customAnvilContainer ?: return
        val plugin = PlayerProfile.instance
        if (plugin == null) return

        if (slot.getSlotType() == SlotType.CHANGE_STATUS_ACCEPT) {
            val newStatus = anvil.textWriting
            // Empty or missing text is ignored and the anvil stays open.
            if (newStatus == null || newStatus.isEmpty()) return
            // With a minimum of 3, "ab" has length 2, so the player gets the prefix plus the
            // message with %min% set to 3 and nothing is saved; missing message keys become empty
            // text.
            if (newStatus.length < plugin.minStatusLength) {
                val msg = plugin.config.getString("messages.status-too-short")
                    ?.replace("%min%", plugin.minStatusLength.toString())
                val player = pData.offlinePlayer?.getPlayer()
                player?.sendMessage((plugin.config.getString("messages.prefix") ?: "") + (msg ?: ""))
                return
            }
            if (newStatus.length > plugin.maxStatusLength) {
                val msg = plugin.config.getString("messages.status-too-long")
                    ?.replace("%max%", plugin.maxStatusLength.toString())
                val player = pData.offlinePlayer?.getPlayer()
                player?.sendMessage((plugin.config.getString("messages.prefix") ?: "") + (msg ?: ""))
                return
            }
            // The status is stored only once both length checks pass.
            pData.status = newStatus
            pData.returnToMenuSuccess()
        } else {
            // Every configured slot other than the accept button, not only the cancel button,
            // cancels.
            pData.returnToMenuCancel()
        }
    }

    override fun onOpen(event: InventoryOpenEvent?) {
    }

    override fun onClose(event: InventoryCloseEvent?) {
        if (event == null) return
        val plugin = PlayerProfile.instance
        if (plugin == null) return
        // The cancel step is run through the Folia scheduler for the closing player's entity.
        FoliaScheduler.runAtEntity(plugin, event.getPlayer(), Runnable { internalPlayerData?.returnToMenuCancel() })
    }

    /**
     * The copy gets fresh slot clones but shares baseTitle and titleStates with this menu.
     */
    override fun getClone(): Menu<AnvilInventory> {
        val clonedSlots: MutableMap<Int, Slot> = HashMap<Int, Slot>()
        for (entry in slots.entries) {
            clonedSlots.put(entry.key, entry.value.getClone())
        }
        return StatusMenu(baseTitle, titleStates, clonedSlots)
    }
}
