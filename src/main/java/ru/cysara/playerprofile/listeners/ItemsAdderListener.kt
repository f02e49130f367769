/*
 * On ItemsAdder's first data load only, creates the ItemsAdder provider if it is missing, starts
 * loading all players asynchronously when offline players are enabled, and builds a new MenuLoader
 * so menus can use ItemsAdder items.
 */
package ru.cysara.playerprofile.listeners

import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.inventories.MenuLoader
import ru.cysara.playerprofile.providers.ItemsAdder

class ItemsAdderListener : Listener {

    private val plugin = PlayerProfile.instance

    @EventHandler
    fun OnLoadIA(event: ItemsAdderLoadDataEvent) {
        if (event.cause != ItemsAdderLoadDataEvent.Cause.FIRST_LOAD)
            return
        if (!plugin!!.existItemsAdder())
            plugin.itemsAdder = ItemsAdder()
        if (plugin.isOfflinePlayers) {
            plugin.sql.loadPlayersAsync()
        }

        plugin.menuLoader = MenuLoader()

    }
}
