/*
 * Builds inventory menus from the plugin's config: one status menu from the status file and one
 * profile menu per menu file, kept by file name. The constructor runs loadStatusMenu and then
 * load, and both can be called again later to reload. Both loaders turn config sections into item
 * stacks through buildItemStack. load also turns them into slot states through parseState, then
 * places icons into numbered inventory slots according to a character layout. getProfileMenu then
 * chooses which loaded menu a given player gets.
 */
package ru.cysara.playerprofile.inventories

import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.inventories.handlers.StatusMenu
import ru.cysara.playerprofile.utils.colorize
import ru.cysara.playerprofile.utils.getCustomHead

class MenuLoader {
    /**
     * Read with safe calls throughout, so a null instance makes both loaders return early and
     * leaves no menus.
     */
    private val plugin = PlayerProfile.instance
    /**
     * Filled only by load, keyed by the menu file's name. It keeps insertion order, which
     * getProfileMenu relies on.
     */
    private val menuMap = mutableMapOf<String, Menu<*>>()
    /**
     * Stays null until a status file with both a "menu" and an "items" section has been loaded.
     */
    var changeStatusMenu: StatusMenu? = null
        private set
    
    init {
        loadStatusMenu()
        load()
    }
    
    /**
     * Each early return leaves changeStatusMenu as it was, so a broken status file keeps any
     * previously loaded menu.
     */
    fun loadStatusMenu() {
        val statusFile = plugin?.status ?: return
        val menuSection = statusFile.getConfigurationSection("menu") ?: return
        
        val title = menuSection.getString("title") ?: "Change Status"
        
        val titleStates = mutableListOf<Menu.TitleState>()
        // A state whose own title is missing inherits the menu title, so it changes only the
        // conditions it is tied to.
        menuSection.getConfigurationSection("title-states")?.let { statesSection ->
            for (key in statesSection.getKeys(false)) {
                val stateSection = statesSection.getConfigurationSection(key) ?: continue
                titleStates.add(Menu.TitleState(
                    stateSection.getStringList("conditions"),
                    stateSection.getString("title", title) ?: title
                ))
            }
        }
        
        val itemsSection = menuSection.getConfigurationSection("items") ?: return
        val items = mutableMapOf<Int, Slot>()
        for (key in itemsSection.getKeys(false)) {
            val itemSection = itemsSection.getConfigurationSection(key) ?: continue
            // If getCustomHead yields null, the plain built item is kept rather than dropping the
            // slot.
            var itemStack = buildItemStack(itemSection)
            val texture = itemSection.getString("texture", "") ?: ""
            if (texture.isNotEmpty()) {
                itemStack = getCustomHead(itemStack, texture) ?: itemStack
            }
            // Any exception here, including an unknown type name, falls back to DEFAULT instead of
            // aborting the load.
            val slotType = try {
                val typeStr = itemSection.getString("type", "DEFAULT")
                SlotType.valueOf(typeStr!!.uppercase())
            } catch (e: Exception) {
                SlotType.DEFAULT
            }
            // Keyed by "slot", which defaults to 0, so entries sharing a slot number overwrite
            // each other and the last one read wins. These slots carry no states, use executor
            // BOTH and have an empty permission.
            items[itemSection.getInt("slot", 0)] = Slot(
                key,
                itemSection.getInt("slot", 0),
                itemStack,
                null,
                null,
                mutableListOf(),
                slotType,
                texture.isNotEmpty(),
                ActionExecutorType.BOTH,
                ""
            )
        }
        
        changeStatusMenu = StatusMenu(title, titleStates, items)
    }
    
    fun load() {
        // Cleared before the null check, so a missing plugin leaves no stale menus behind.
        menuMap.clear()
        val menuFiles = plugin?.menus?.files ?: return

        for ((_, file) in menuFiles) {
            val title = file.getString("title", "") ?: ""

            val titleStates = mutableListOf<Menu.TitleState>()
            file.getConfigurationSection("title-states")?.let { statesSection ->
                for (key in statesSection.getKeys(false)) {
                    val stateSection = statesSection.getConfigurationSection(key) ?: continue
                    titleStates.add(
                        Menu.TitleState(
                            stateSection.getStringList("conditions"),
                            stateSection.getString("title", title) ?: title
                        )
                    )
                }
            }

            // Layout cells are looked up by single characters, so only icons whose keys are one
            // character long can ever be placed.
            val iconSlotsMap = mutableMapOf<String, Slot>()
            val iconsSection = file.getConfigurationSection("icons")
            if (iconsSection != null) {
                for (iconKey in iconsSection.getKeys(false)) {
                    val iconSection = iconsSection.getConfigurationSection(iconKey) ?: continue

                    val slotTypeStr = iconSection.getString("type", "DEFAULT") ?: "DEFAULT"
                    val slotType = try {
                        SlotType.valueOf(slotTypeStr.uppercase())
                    } catch (e: Exception) {
                        SlotType.DEFAULT
                    }

                    // An unknown value falls back to BOTH, the same as a missing one.
                    val actionExecutorStr = iconSection.getString("action-executor", "BOTH")?.uppercase() ?: "BOTH"
                    val actionExecutorType = try {
                        ActionExecutorType.valueOf(actionExecutorStr)
                    } catch (e: Exception) {
                        ActionExecutorType.BOTH
                    }

                    val states = mutableListOf<SlotState>()
                    // With a "states" subsection, each child becomes one state in key order.
                    // Otherwise the icon section itself is the only state. A child that is not a
                    // section reaches parseState as null and yields an empty air state.
                    if (iconSection.isConfigurationSection("states")) {
                        val statesSection = iconSection.getConfigurationSection("states")!!
                        for (stateKey in statesSection.getKeys(false)) {
                            states.add(parseState(statesSection.getConfigurationSection(stateKey), slotType))
                        }
                    } else {
                        states.add(parseState(iconSection, slotType))
                    }

                    // The slot number 0 is overwritten for each layout cell below.
                    iconSlotsMap[iconKey] = Slot(
                        iconKey,
                        0,
                        slotType,
                        iconSection.getString("texture", "")?.isNotEmpty() == true,
                        actionExecutorType,
                        iconSection.getString("permission", ""),
                        states
                    )
                }
            }

            // Layout lines past this row count are ignored by the break below.
            val rows = file.getInt("rows", 4)
            val layout = file.getStringList("layout")

            val items = mutableMapOf<Int, Slot>()
            for ((rowIndex, rowStr) in layout.withIndex()) {
                if (rowIndex >= rows) break
                for ((colIndex, char) in rowStr.withIndex()) {
                    val iconKey = char.toString()
                    // Characters with no matching icon, such as spaces, leave that cell empty.
                    val slot = iconSlotsMap[iconKey] ?: continue
                    // Slots are numbered row by row, nine per row. For example, row 2, column 4
                    // gives 2 * 9 + 4 = 22.
                    val finalSlotNumber = (rowIndex * 9) + colIndex
                    // Each cell gets its own clone, so one icon can fill many cells and each copy
                    // keeps its own number.
                    items[finalSlotNumber] = slot.getClone().apply { number = finalSlotNumber }
                }
            }

            // A later file with the same name replaces the earlier menu. The permission may be
            // null, and "default" is false when absent.
            menuMap[file.name] = ProfileMenu(
                title,
                titleStates,
                rows,
                items,
                file.getString("permission"),
                file.getBoolean("default")
            )
        }
    }

    /**
     * Parses a SlotState from a config section
     * Handles items, textures, conditions, and actions
     */
    private fun parseState(section: ConfigurationSection?, slotType: SlotType): SlotState {
        // A null section yields an air state with no conditions or actions, rather than failing.
        if (section == null) {
            return SlotState(
                mutableListOf(),
                ItemStack(Material.AIR),
                null,
                null,
                mutableListOf(),
                null,
                null
            )
        }

        var item: ItemStack
        var onlineItem: ItemStack? = null
        var offlineItem: ItemStack? = null

        // For STATUS slots, the base item is a clone of the offline variant, else the online one,
        // else the section itself. Cloning keeps later head texturing from altering the stored
        // variants.
        if (slotType == SlotType.STATUS) {
            if (section.isConfigurationSection("online")) {
                onlineItem = buildItemStack(section.getConfigurationSection("online"))
            }
            if (section.isConfigurationSection("offline")) {
                offlineItem = buildItemStack(section.getConfigurationSection("offline"))
            }
            item = offlineItem?.clone() ?: onlineItem?.clone() ?: buildItemStack(section)
        } else {
            item = buildItemStack(section)
        }

        val texture = section.getString("texture", "") ?: ""
        // A texture of "false" disables heads. A texture containing "%" is not applied here; it is
        // passed unapplied as the state's last argument.
        if (texture.isNotEmpty() && !texture.equals("false", ignoreCase = true)) {
            if (!texture.contains("%")) {
                item = getCustomHead(item, texture) ?: item
            }
        }

        val conditions = section.getStringList("conditions").toMutableList()
        val actions = section.getStringList("actions").toMutableList()

        return SlotState(
            conditions,
            item,
            onlineItem,
            offlineItem,
            actions,
            section.getString("item-model", section.getString("item_model", "")),
            if (texture.contains("%")) texture else null
        )
    }
    
    /**
     * Only the first key present, in the order material, item-adder, nexo, craft-engine, decides
     * the item's source. No key, an unknown material or a null provider result all give air.
     */
    private fun buildItemStack(section: ConfigurationSection?): ItemStack {
        if (section == null) return ItemStack(Material.AIR)
        
        var item: ItemStack? = null
        when {
            section.contains("material") -> {
                val materialStr = section.getString("material")?.uppercase() ?: "AIR"
                // An unknown material name leaves the item null, so it becomes air below.
                val material = runCatching { Material.valueOf(materialStr) }.getOrNull()
                // The amount defaults to 1.
                item = material?.let { ItemStack(it, section.getInt("amount", 1)) }
            }
            section.contains("item-adder") -> {
                item = plugin?.itemsAdder?.getCustomItemStack(section.getString("item-adder"))
            }
            section.contains("nexo") -> {
                item = plugin?.nexo?.getCustomItemStack(section.getString("nexo"))
            }
            section.contains("craft-engine") -> {
                item = plugin?.craftEngine?.getCustomItemStack(section.getString("craft-engine"))
            }
        }
        
        val finalItem = item ?: ItemStack(Material.AIR)
        // Air is returned unchanged, because it carries no meta to decorate.
        if (finalItem.type == Material.AIR) return finalItem
        
        val meta = finalItem.itemMeta
        if (meta != null) {
            val displayName = section.getString("display")
            if (!displayName.isNullOrEmpty()) {
                meta.setDisplayName(displayName.colorize())
            }
            
            if (section.contains("lore")) {
                meta.lore = section.getStringList("lore").map { it.colorize() }
            }
            
            // Glow hides the enchantment list here and adds the enchantment after the meta is
            // written back. Adding it before the write-back would be lost, since the meta read
            // earlier does not contain it.
            if (section.getBoolean("glow")) {
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS)
            }
            
            // Always set, so an absent key explicitly makes the item breakable.
            meta.isUnbreakable = section.getBoolean("unbreakable")
            
            if (section.getBoolean("hide-attributes")) {
                meta.addItemFlags(
                    ItemFlag.HIDE_ATTRIBUTES,
                    ItemFlag.HIDE_DYE,
                    ItemFlag.HIDE_ADDITIONAL_TOOLTIP
                )
            }
            
            if (section.contains("custom-model-data")) {
                meta.setCustomModelData(section.getInt("custom-model-data"))
            }
        }
        
        // itemMeta hands out a copy, so the edits take effect only once it is assigned back.
        finalItem.itemMeta = meta
        
        if (section.getBoolean("glow")) {
            finalItem.addUnsafeEnchantment(Enchantment.UNBREAKING, 1)
        }
        
        return finalItem
    }
    
    /**
     * Returns the first menu in load order that has no permission or whose permission the player
     * holds. Failing that, it returns the first menu marked default, then any menu at all. It is
     * null only when no menus are loaded.
     */
    fun getProfileMenu(player: Player): Menu<out Inventory>? {
        return menuMap.values.find {
            it.permission.isNullOrEmpty() || player.hasPermission(it.permission)
        } ?: menuMap.values.find { it.isDefault } ?: menuMap.values.firstOrNull()
    }
}
