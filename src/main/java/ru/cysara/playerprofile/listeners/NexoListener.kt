package ru.cysara.playerprofile.listeners

import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.inventories.MenuLoader
import ru.cysara.playerprofile.providers.Nexo

/**
 * Перегружает меню ProfileMenu для поддержки Nexo.
 * Аналог ItemsAdderListener но для Nexo NexoItemsLoadedEvent
 */
class NexoListener : Listener {

    private val plugin = PlayerProfile.instance

    /**
     * Unlike ItemsAdderListener, this runs on every Nexo items load, not just the first one.
     */
    @EventHandler
    fun onNexoItemsLoaded(event: NexoItemsLoadedEvent?) {
        plugin!!.logger.info("Nexo items have been loaded, reloading PlayerProfile menus...")
        
        // Инициализируем провайдер если ещё не создан
        if (!plugin.existNexo()) {
            plugin.nexo = Nexo()
        }
        
        // Перегружаем меню
        if (plugin.menuLoader == null) {
            // The first load only creates the loader; later loads reread menu files first, then
            // rebuild the status menu before the rest.
            plugin.menuLoader = MenuLoader()
        } else {
            // Перезагружаем файлы и меню
            plugin.menus!!.reloadFiles()
            plugin.menuLoader!!.loadStatusMenu()
            plugin.menuLoader!!.load()
        }
        
        plugin.logger.info("PlayerProfile menus reloaded to support Nexo.")
    }
}
