package ru.cysara.playerprofile.listeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.server.ServerLoadEvent
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.utils.FoliaScheduler

/**
 * Обновляет меню при загрузке всех плагинов для поддержки кастомных предметов.
 */
class ServerLoadedListener : Listener {

    /**
     * MONITOR plus the one-tick delay let other plugins finish their ServerLoadEvent handling
     * before menus are built.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onLoaded(event: ServerLoadEvent) {
        val plugin = PlayerProfile.instance ?: return
        // Инициализация откладывается на один тик
        FoliaScheduler.runLater(plugin, { plugin.performPostStartupInitialization() }, 1L)
    }
}
