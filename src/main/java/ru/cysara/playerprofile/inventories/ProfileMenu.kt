/*
 * Builds the profile GUI that one player sees for another player's (or their own) data, and
 * handles clicks inside it. Each call to create copies the configured template through getClone.
 * It then attaches owner and viewer to the copy, creates an inventory of rows × 9 slots whose
 * holder is that copy, fills it and opens it. Clicks are cancelled by default. Only the profile
 * owner may move items, in SAVED_ITEM slots (stored through PlayerData) and DRAG_AND_DROP slots,
 * and a click on a filled slot runs that slot's actions.
 */
package ru.cysara.playerprofile.inventories

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData

class ProfileMenu(
    title: String, titleStates: List<Menu.TitleState>?,
    val rows: Int, slots: Map<Int, Slot>,
    permission: String?, isDefault: Boolean
) : Menu<Inventory>(title, titleStates, slots, permission, isDefault), InventoryHolder {

    /**
     * Returns null and opens nothing when plugin or owner is null, when no viewer is given and the
     * owner is not online, or when another viewer is refused a private profile.
     */
    override fun create(plugin: PlayerProfile?, owner: PlayerData?, viewer: Player?) : Inventory? {
        if (plugin == null || owner == null) return null

        // A null viewer means the owner is opening their own profile, which needs the owner to be
        // online.
        val actualViewer = viewer ?: owner.offlinePlayer?.player ?: return null
        val viewerData = PlayerData.getPlayer(actualViewer)

        // The privacy check applies only to an explicit viewer who differs from the owner. If
        // either config key is missing, it counts as an empty string in the message.
        if (viewer != null && viewer.uniqueId != owner.uniqueId) {
            if (!viewer.hasPermission("playerprofile.bypass.private_profile") && !owner.isPublicProfile) {
                val prefix = plugin.config.getString("messages.prefix") ?: ""
                val rawMsg = plugin.config.getString("messages.player-profile-not-public") ?: ""
                viewer.sendMessage(prefix + rawMsg)
                return null
            }
        }

        // The copy, not the template, holds viewer, owner and slot states, so separate viewers
        // never share them.
        val newMenu = getClone() as ProfileMenu

        // The owner's PlayerData keeps only the most recently opened menu and replaces any earlier
        // one.
        owner.menu = newMenu
        newMenu.viewer = actualViewer
        newMenu.owner = owner
        newMenu.uniqueId = owner.uniqueId
        newMenu.titlePlaceholders(actualViewer)

        // For example, rows = 3 gives 27 slots. The copy is the holder, so click events for this
        // inventory reach the copy's onClick.
        val inventory: Inventory = Bukkit.createInventory(newMenu, newMenu.rows * 9, newMenu.getTitle())

        // From here on, getInventory returns this same inventory instead of building a new one.
        newMenu.handle = inventory
        newMenu.setItems()

        actualViewer.openInventory(inventory)
        return inventory
    }

    override fun onClick(event: InventoryClickEvent?) {
        if (event == null) return

        val player = event.whoClicked as? Player ?: return

        // Double-click collecting could pull matching items out of menu slots, so it is always
        // blocked.
        if (event.action == InventoryAction.COLLECT_TO_CURSOR) {
            event.isCancelled = true
            return
        }

        val clickedInv = event.clickedInventory
        // In the viewer's own inventory, anyone other than the owner is fully locked out. The
        // owner can click freely except shift-click, which would push items into the menu.
        if (clickedInv != null && clickedInv.type == InventoryType.PLAYER) {

            if (player.uniqueId != this.uniqueId || event.isShiftClick) {
                event.isCancelled = true
            }

            return
        }

        // Slot indexes with no configured Slot are locked.
        val slotData = getSlot(event.slot)
        if (slotData == null) {
            event.isCancelled = true
            return
        }

        // The swap is done by hand after cancelling. With an empty cursor, the item is picked up
        // and its saved entry removed. Otherwise a copy of the cursor item goes into the slot, is
        // saved under that index, and the old slot item moves to the cursor.
        if (slotData.getSlotType() == SlotType.SAVED_ITEM && player.uniqueId == this.uniqueId) {
            event.isCancelled = true

            val viewerData = PlayerData.getPlayer(player)
            val clickedItem = event.currentItem
            val cursorItem = event.cursor

            if (cursorItem != null && cursorItem.type.isAir) {
                player.setItemOnCursor(clickedItem)
                event.currentItem = null
                viewerData.removeItemSaved(event.slot)
            } else {
                val itemToSave = cursorItem?.clone()
                player.setItemOnCursor(clickedItem)
                event.currentItem = itemToSave
                viewerData.addItemSaved(event.slot, itemToSave)
            }
            return
        }

        // Left uncancelled, so the server performs the normal move for the owner.
        if (slotData.getSlotType() == SlotType.DRAG_AND_DROP && player.uniqueId == this.uniqueId) {
            return
        }

        // Every remaining click is cancelled. Only a non-air item runs the slot's actions, with
        // the clicker as the acting player.
        val clickedItem = event.currentItem

        if (clickedItem != null && !clickedItem.type.isAir) {
            event.isCancelled = true

            val currentOwner = owner
            if (currentOwner != null) {
                slotData.runActions(currentOwner, player)
            }
        } else {
            event.isCancelled = true
        }
    }

    /**
     * Each Slot is cloned as well, so the copy's slot states stay separate from the template's.
     * The unrendered baseTitle is passed on.
     */
    override fun getClone(): Menu<Inventory> {
        val newSlots: MutableMap<Int, Slot> = mutableMapOf()
        for ((slotNumber, slot) in slots.entries) {
            newSlots[slotNumber] = slot.getClone()
        }
        return ProfileMenu(baseTitle, titleStates, rows, newSlots, permission, isDefault)
    }

    override fun onOpen(event: InventoryOpenEvent?) {
    }

    override fun onClose(event: InventoryCloseEvent?) {
    }

    /**
     * When create has not set handle, as on the template, this builds a new, empty inventory on
     * every call.
     */
    override fun getInventory(): Inventory {
        var inv = this.handle
        if (inv == null) {
            inv = Bukkit.createInventory(this, rows * 9, this.getTitle())
        }
        return inv
    }
}
