/*
 * Models one configured slot of a profile menu as an ordered list of conditional states. The first
 * state whose conditions pass becomes activeState. getActiveState must run before runActions or
 * getItemPlaceholders, because both read activeState and do nothing or return null without it.
 * Action strings and item text share one substitution chain: %owner% and %viewer% first, then
 * PlaceholderAPI parsing against the owner when it is available, then colorize. Reputation votes
 * share a cooldown map across all slots.
 */
package ru.cysara.playerprofile.inventories

import java.util.UUID

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.conditions.ConditionEvaluator
import ru.cysara.playerprofile.utils.colorize
import ru.cysara.playerprofile.utils.getCustomHead
import ru.cysara.playerprofile.utils.setItemModel

class Slot(
    val id: String?,
    var number: Int,
    private val slotType: SlotType?,
    private val texture: Boolean,
    private val actionExecutorType: ActionExecutorType?,
    val permission: String?,
    private val states: List<SlotState>?
) {
    /**
     * JVM-transient, so serializers that skip transient fields leave out this per-viewer state.
     */
    @Transient
    var activeState: SlotState? = null

    companion object {
        /**
         * Maps each voter's UUID to the epoch millisecond before which their further votes are
         * ignored. Entries are overwritten and never removed here.
         */
        val voteCooldowns = mutableMapOf<UUID, Long>()
    }

    /**
     * Single-state form: wraps the items and actions in one SlotState with an empty condition list
     * and null for the last two arguments.
     */
    constructor(
        id: String?, number: Int, itemStack: ItemStack?, onlineItemStack: ItemStack?, offlineItemStack: ItemStack?,
        actions: List<String>?, slotType: SlotType?, texture: Boolean, actionExecutorType: ActionExecutorType?,
        permission: String?
    ) : this(
        id, number, slotType, texture, actionExecutorType, permission,
        mutableListOf(SlotState(mutableListOf(), itemStack, onlineItemStack, offlineItemStack, actions, null, null))
    )

    fun getSlotType(): SlotType? = this.slotType
    fun isDefault(): Boolean = this.slotType == SlotType.DEFAULT

    fun hasPermission(player: Player): Boolean {
        // A null or empty permission means anyone may see the slot.
        if (permission.isNullOrEmpty()) return true
        return player.hasPermission(permission)
    }

    /**
     * States are tried in list order, so earlier states take priority. Every null result also
     * clears activeState, so an older state never lingers.
     */
    fun getActiveState(owner: PlayerData?, viewer: Player): SlotState? {
        if (!hasPermission(viewer)) {
            activeState = null
            return null
        }
        if (states == null || owner == null) {
            activeState = null
            return null
        }
        val evaluator = ConditionEvaluator()
        for (state in states) {
            // Null entries are dropped, and a null condition list stays null when passed to check.
            val conds = state.conditions?.filterNotNull()?.toMutableList()
            if (evaluator.check(conds, owner, viewer)) {
                activeState = state
                return state
            }
        }
        activeState = null
        return null
    }

    fun runActions(ownerData: PlayerData, player: Player) {
        val currentState = activeState ?: return
        if (currentState.actions == null || currentState.actions.isEmpty()) return

        val profileOwner = ownerData.offlinePlayer
        // OWNER lets only the profile owner trigger actions, and VIEWER lets only other players
        // trigger them. Any other type, null included, lets anyone trigger them.
        if (actionExecutorType == ActionExecutorType.OWNER && player.uniqueId != profileOwner?.uniqueId) return
        if (actionExecutorType == ActionExecutorType.VIEWER && player.uniqueId == profileOwner?.uniqueId) return

        for (action in currentState.actions) {
            runAction(action, ownerData, player)
        }
    }

    private fun runAction(action: String, ownerData: PlayerData, player: Player) {
        val plugin = PlayerProfile.instance ?: return
        val profileOwner = ownerData.offlinePlayer
        val ownerName = ownerData.playerName ?: ""
        val viewerName = player.name

        // Substitution works on a copy. The when below matches the raw action, so prefixes are
        // recognised before placeholders are filled, and then removed from finalCmd with replace,
        // which drops every occurrence.
        var cmd = action.replace("%viewer%", viewerName).replace("%owner%", ownerName)
        val placeholderAPI = plugin.placeholderAPI
        if (placeholderAPI != null) {
            cmd = placeholderAPI.parse(profileOwner, cmd)
        }

        // A null result from colorize becomes an empty string.
        val finalCmd = colorize(cmd) ?: ""

        when {
            action.equals("reputation: like", ignoreCase = true) -> {
                val now = System.currentTimeMillis()
                // Example: a vote at now = 10000 stores 11500. Another vote at 11000 is ignored,
                // and one at 11500 passes because the check is strictly greater.
                if ((voteCooldowns[player.uniqueId] ?: 0L) > now) return

                // 1.5 s cooldown between votes
                voteCooldowns[player.uniqueId] = now + 1500L

                // Likes and dislikes share one cooldown entry per voter.
                plugin.sql.processVoteAsync(player, ownerData, true)
            }

            action.equals("reputation: dislike", ignoreCase = true) -> {
                val now = System.currentTimeMillis()
                if ((voteCooldowns[player.uniqueId] ?: 0L) > now) return

                voteCooldowns[player.uniqueId] = now + 1500L

                plugin.sql.processVoteAsync(player, ownerData, false)
            }

            action.startsWith("owner_message: ") -> {
                if (ownerData.isOnline) {
                    // Dropped silently when the owner is offline.
                    ownerData.offlinePlayer?.player?.sendMessage(finalCmd.replace("owner_message: ", ""))
                }
            }

            action.startsWith("viewer_message: ") -> {
                player.sendMessage(finalCmd.replace("viewer_message: ", ""))
            }

            action.startsWith("console: ") -> {
                plugin.server.dispatchCommand(
                    plugin.server.consoleSender,
                    finalCmd.replace("console: ", "")
                )
            }

            action.startsWith("player: ") -> {
                player.performCommand(finalCmd.replace("player: ", ""))
            }

            action.equals("close_inventory", ignoreCase = true) -> {
                player.closeInventory()
            }

            else -> {
                // Any action without a known prefix runs as a command from the clicking player.
                player.performCommand(finalCmd)
            }
        }
    }

    fun getItemPlaceholders(ownerData: PlayerData, viewer: Player): ItemStack? {
        val currentState = activeState ?: return null

        // STATUS slots choose the online or offline item by the owner's state and fall back to
        // itemStack. Other types return null when itemStack is missing.
        val baseItemStack = if (getSlotType() == SlotType.STATUS) {
            if (ownerData.isOnline) currentState.onlineItemStack ?: currentState.itemStack
            else currentState.offlineItemStack ?: currentState.itemStack
        } else {
            currentState.itemStack ?: return null
        }

        // The state's item is copied, so rendering for one viewer never changes the stored item.
        val itemCopy = baseItemStack?.clone() ?: return null
        var meta = itemCopy.itemMeta ?: return itemCopy

        val plugin = PlayerProfile.instance ?: return itemCopy
        val ownerName = ownerData.playerName ?: ""
        val viewerName = viewer.name

        if (meta.hasDisplayName()) {
            var name = meta.displayName.replace("%owner%", ownerName).replace("%viewer%", viewerName)
            plugin.placeholderAPI?.let {
                name = it.parse(ownerData.offlinePlayer, name)
            }
            meta.setDisplayName(colorize(name))
        }

        if (meta.lore != null) {
            val newLore = meta.lore!!.map { originalLine ->
                var line = originalLine.replace("%owner%", ownerName).replace("%viewer%", viewerName)
                plugin.placeholderAPI?.let {
                    line = it.parse(ownerData.offlinePlayer, line)
                }
                colorize(line) ?: ""
            }
            meta.lore = newLore
        }

        val customTexture = currentState.texture
        // Meta is written to the item first, so getCustomHead starts from the renamed item. If a
        // head comes back, its meta replaces the working meta.
        if (!customTexture.isNullOrEmpty()) {
            var parsedBase64 = customTexture.replace("%owner%", ownerName).replace("%viewer%", viewerName)
            plugin.placeholderAPI?.let {
                parsedBase64 = it.parse(ownerData.offlinePlayer, parsedBase64)
            }

            itemCopy.itemMeta = meta
            val headItem = getCustomHead(itemCopy, parsedBase64)
            if (headItem != null) {
                meta = headItem.itemMeta
            }
        } else if (meta is SkullMeta && !texture) {
            meta.setOwningPlayer(ownerData.offlinePlayer)
        }

        // The model key goes through the same placeholder steps before it is applied.
        val itemModelKey = currentState.itemModel
        if (itemModelKey != null) {
            var parsedModel = itemModelKey.replace("%owner%", ownerName).replace("%viewer%", viewerName)
            plugin.placeholderAPI?.let {
                parsedModel = it.parse(ownerData.offlinePlayer, parsedModel)
            }
            setItemModel(meta, parsedModel)
        }

        // Every meta change above takes effect only here.
        itemCopy.itemMeta = meta
        return itemCopy
    }

    /**
     * States are copied with their clone, and the new Slot starts with a null activeState.
     */
    fun getClone(): Slot {
        return Slot(
            id, number, slotType, texture, actionExecutorType, permission,
            states?.map { it.clone }?.toMutableList()
        )
    }
}
