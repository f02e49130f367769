/*
 * Contract for version-specific server code that hooks players in and out and builds custom anvil
 * containers.
 */
package ru.cysara.playerprofile

import org.bukkit.entity.Player

interface INMSHandler {
    // Инжекты
    fun injectPlayer(player: Player?)
    fun removePlayer(player: Player?)

    // Инвентари
    fun getCustomAnvil(player: Player?, title: String?): CustomAnvilContainer?
}
