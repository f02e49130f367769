/*
 * Kotlin extensions: null-safe colorizing, a Player's PlayerData, and sending prefixed, colorized
 * config messages.
 */
package ru.cysara.playerprofile.utils

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData

fun String?.colorize(): String = colorize(this) ?: ""

val Player.data: PlayerData?
    get() = PlayerData.getPlayer(this)

fun CommandSender.sendConfigMsg(path: String, replacements: Map<String, String> = emptyMap()) {
    val plugin = PlayerProfile.instance ?: return
    val msg = plugin.config.getString(path) ?: return
    val prefix = plugin.config.getString("messages.prefix") ?: ""
    
    var finalMsg = msg
    // Each key is replaced literally, everywhere it occurs, in map order, so a later key can match
    // text an earlier value inserted.
    replacements.forEach { (key, value) ->
        finalMsg = finalMsg.replace(key, value)
    }
    
    this.sendMessage((prefix + finalMsg).colorize())
}
