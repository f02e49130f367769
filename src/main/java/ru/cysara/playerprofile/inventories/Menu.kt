/*
 * Base for profile menus that fill an inventory with items for a profile owner as seen by a
 * viewer, and that build the menu title. setItems visits every slot: a slot with no active state
 * for this owner and viewer is cleared; otherwise modify supplies the owner's equipment or saved
 * item, and the slot's placeholder item is used when that is null or air. titlePlaceholders picks
 * the first title state whose conditions pass, fills in %owner% and %viewer%, then applies
 * PlaceholderAPI, colour codes and at most one font-image provider. It stores the result for
 * getTitle.
 */
package ru.cysara.playerprofile.inventories

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

import ru.cysara.playerprofile.CustomAnvilContainer
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.inventories.conditions.ConditionEvaluator
import ru.cysara.playerprofile.inventories.handlers.IMenuHandler
import ru.cysara.playerprofile.utils.colorize

abstract class Menu<T : Inventory>(
    protected var baseTitle: String,
    protected var titleStates: List<TitleState>?,
    val slots: Map<Int, Slot>,
    val permission: String?,
    var isDefault: Boolean
) : IMenuHandler<T> {

    var uniqueId: UUID? = null

    /**
     * Starts as baseTitle and is replaced only by titlePlaceholders; getTitle still falls back to
     * baseTitle if it is null.
     */
    protected var activeTitle: String? = baseTitle

    open var handle: T? = null

    var viewer: Player? = null
    var owner: PlayerData? = null

    abstract override fun create(plugin: PlayerProfile?, owner: PlayerData?, viewer: Player?): T?
    abstract fun getClone(): Menu<T>

    fun update() {
        setItems()
    }

    open fun setItems() {
        // Returns without changes while handle, owner or viewer is unset, so all three must be
        // assigned before update has any effect.
        val inv = handle?: return
        val owner = owner?: return
        val viewer = viewer?: return
        for (slot in slots.values) {
            if (slot.getActiveState(owner, viewer)==null) {
                inv.setItem(slot.number, null)
                continue
            }
            val itemToSet = modify(owner, slot)
            // An empty equipment slot (null or AIR) shows the slot's placeholder item instead of
            // staying blank.
            if (itemToSet == null || itemToSet.type == Material.AIR) {
                inv.setItem(slot.number, slot.getItemPlaceholders(owner, viewer))
            } else {
                inv.setItem(slot.number, itemToSet)
            }
        }
    }

    fun modify(playerData: PlayerData?, slot: Slot): ItemStack? {
        // Default slots never show equipment; returning null here makes setItems use the
        // placeholder.
        if (slot.isDefault() || playerData == null) return null
        // Equipment is refreshed only for online owners; for offline owners the stored values are
        // read as they are.
        if (playerData.isOnline) playerData.equipment.update()
        val eq = playerData.equipment
        return when (slot.getSlotType()) {
            SlotType.HELMET -> eq.helmet
            SlotType.CHEST_PLATE -> eq.chestPlate
            SlotType.LEGGINGS -> eq.leggings
            SlotType.BOOTS -> eq.boots
            SlotType.MAIN_HAND -> eq.mainHand
            SlotType.OFF_HAND -> eq.offhand
            SlotType.HAT -> eq.hat
            SlotType.BACKPACK -> eq.backpack
            SlotType.WALKING_STICK -> eq.walkingStick
            SlotType.BALLOON -> eq.balloon
            SlotType.SPRAY -> eq.spray
            // Saved items are looked up by the menu slot's own number.
            SlotType.SAVED_ITEM -> playerData.itemsSaved[slot.number]
            else -> null
        }
    }

    fun titlePlaceholders(player: Player) {
        val plugin = PlayerProfile.instance?: return
        var selectedTitle: String? = baseTitle
        val owner = owner ?: return

        if (!titleStates.isNullOrEmpty()) {
            val conditionEvaluator = ConditionEvaluator()
            // The first matching state wins, so list order sets priority; if none matches,
            // baseTitle is kept.
            titleStates?.firstOrNull { state ->
                conditionEvaluator.check(state.conditions, owner, player)
            }?.let { matchingState ->
                selectedTitle = matchingState.title
            }
        }

        var processedTitle = selectedTitle
            ?.replace("%owner%", owner.playerName ?: "")
            ?.replace("%viewer%", player.name)?:""
        val placeholderAPI = plugin.placeholderAPI
        if (placeholderAPI != null) {
            processedTitle = placeholderAPI.parse(owner.offlinePlayer, processedTitle)
        }
        // Обработка цветов
        processedTitle = colorize(processedTitle)?:processedTitle
        // Only one provider is applied, checked in the order ItemsAdder, Nexo, CraftEngine.
        processedTitle = when {
            plugin.existItemsAdder() -> plugin.itemsAdder!!.replaceFontImages(processedTitle)
            plugin.existNexo() -> plugin.nexo!!.replaceFontImages(processedTitle)?:processedTitle
            plugin.existCraftEngine() -> plugin.craftEngine!!.replaceFontImages(processedTitle)?:processedTitle
            else -> processedTitle
        }
        activeTitle = processedTitle
    }

    abstract override fun onClick(event: InventoryClickEvent?)

    fun getTitle(): String {
        return activeTitle?: baseTitle
    }

    fun getSlot(slot: Int): Slot? {
        return slots[slot]
    }

    open override val customAnvilContainer: CustomAnvilContainer?
        get() = handle as? CustomAnvilContainer

    fun getOfflinePlayer(): OfflinePlayer? {
        // Returns null while uniqueId is unset.
        return if(uniqueId!=null) Bukkit.getOfflinePlayer(uniqueId!!) else null
    }

    class TitleState(
        val conditions: List<String>?,
        val title: String
    )
}
