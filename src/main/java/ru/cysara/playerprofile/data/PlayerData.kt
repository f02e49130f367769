/*
 * Holds one player's profile state, such as status, theme, likes, public flag, saved items and
 * open menus, along with a shared in-memory registry of these records. The companion keys records
 * by UUID in players and maps names to UUIDs in allPlayers. Saved items travel as a Base64 string,
 * and returnToMenu sends the player from a status menu back to the stored menu.
 */
package ru.cysara.playerprofile.data

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.inventories.Menu
import ru.cysara.playerprofile.inventories.handlers.StatusMenu
import ru.cysara.playerprofile.utils.deserializeInventoryFromBase64
import ru.cysara.playerprofile.utils.serializeInventoryToBase64

class PlayerData(val uniqueId: UUID, val playerName: String?) {
    /**
     * Uses the online player itself as offlinePlayer, replacing the value from the field's Bukkit
     * lookup.
     */
    constructor(player: Player) : this(player.uniqueId, player.name) {
        offlinePlayer = player
    }

    val equipment: PlayerEquipment by lazy { PlayerEquipment(this) }
    var isOnline: Boolean = false
    var isPublicProfile: Boolean = true
    var menu: Menu<*>? = null
    var statusMenu: StatusMenu? = null
    var status: String? = PlayerProfile.instance?.defaultStatus
    var theme: String? = "default"
    var likes: Int = 0
    var dislikes: Int = 0
    val itemsSaved = mutableMapOf<Int, ItemStack?>()
    var offlinePlayer: OfflinePlayer? = Bukkit.getOfflinePlayer(uniqueId)

    fun togglePublicProfile() {
        isPublicProfile = !isPublicProfile
    }

    fun removeItemSaved(slot: Int): ItemStack? {
        return itemsSaved.remove(slot)
    }

    fun addItemSaved(slot: Int, item: ItemStack?) {
        itemsSaved[slot] = item
    }

    /**
     * An empty map gives an empty string, which loadItemsSavedDeserialized skips, so an empty set
     * round-trips without touching the codec.
     */
    val itemsSavedSerialized: String get() = if (itemsSaved.isEmpty()) "" else serializeInventoryToBase64(itemsSaved)

    fun loadItemsSavedDeserialized(items: String?) {
        if (items.isNullOrEmpty()) return
        val deserialized = deserializeInventoryFromBase64(items)
        // Merges into the existing map: slots present in the input overwrite entries, and other
        // slots keep their items.
        deserialized.forEach { (slot, item) ->
            itemsSaved[slot] = item
        }
    }

    fun returnToMenuSuccess() {
        returnToMenu(true)
    }

    fun returnToMenuCancel() {
        returnToMenu(false)
    }

    private fun returnToMenu(success: Boolean) {
        // Cleared before the online check, so the status menu is dropped even if the player has
        // left.
        statusMenu = null
        val player = offlinePlayer?.player ?: return
        val currentMenu = menu
        if (currentMenu == null) {
            player.closeInventory()
            return
        }
        if (success) currentMenu.update()
        player.openInventory(currentMenu.handle!!)
    }

    companion object {
        val allPlayers = mutableMapOf<String, UUID>()
        val players = mutableMapOf<UUID, PlayerData>()

        @JvmStatic
        fun getPlayer(player: Player): PlayerData {
            // The name index is written only when a new record is created, so an existing record
            // keeps its original name entry.
            return players.getOrPut(player.uniqueId) {
                PlayerData(player).also { allPlayers[player.name] = it.uniqueId }
            }
        }

        @JvmStatic
        fun getOfflinePlayer(name: String?): PlayerData? {
            val uuid = allPlayers[name] ?: return null
            return players[uuid]
        }

        @JvmStatic
        fun addOfflinePlayer(uuidStr: String, name: String?): PlayerData? {
            return try {
                val id = UUID.fromString(uuidStr)
                // An existing record is returned unchanged, and name is not applied to it.
                players.getOrPut(id) {
                    PlayerData(id, name).also {
                        if (name != null) allPlayers[name] = id
                    }
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}
