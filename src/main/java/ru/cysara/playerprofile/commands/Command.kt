/*
 * Routes the /pp command and its tab completion. onCommand splits console and player senders: the
 * console reaches only reload and help, while players get theme, visibility and status
 * subcommands, and any other first argument is treated as a player name whose profile menu opens.
 * Both entry points use the plugin instance captured when this object is built, and if it is null,
 * commands do nothing and completion is empty. reload re-reads the files first and then copies
 * config values into plugin fields, so those fields match disk only after it runs.
 */
package ru.cysara.playerprofile.commands

import org.bukkit.Bukkit
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.colorize

/**
 * Handles /pp: senders other than players only get reload and help, while players also get theme,
 * visibility and status actions and can open profiles.
 */
class Command : CommandExecutor, TabCompleter {

    /**
     * Read once at construction and never reassigned, so if the instance is not set yet, this
     * handler stays inert for its whole life.
     */
    private val plugin: PlayerProfile? = PlayerProfile.instance

    override fun onCommand(sender: CommandSender, command: org.bukkit.command.Command, label: String, args: Array<String>): Boolean {
        // Returning true, even here, keeps Bukkit from printing the command's usage text.
        val currentPlugin = plugin ?: return true
        val config = currentPlugin.getConfig()
        // The prefix is prepended exactly as read; only the message body after it passes through
        // colorize.
        val prefix = config.getString("messages.prefix") ?: ""

        // --- CONSOLE SENDER LOGIC ---
        if (sender !is Player) {
            if (args.isNotEmpty()) {
                when (args[0].lowercase()) {
                    "reload" -> {
                        reload(sender)
                        return true
                    }
                    "help" -> {
                        sendHelp(sender)
                        return true
                    }
                }
            }
            // Any console argument other than reload or help, or none at all, ends here with the
            // help text.
            sendHelp(sender)
            return true
        }

        // From here on, the sender is a player.
        val player = sender

        // --- PLAYER SENDER LOGIC ---
        if (args.isNotEmpty()) {
            // Subcommand names are matched before the player-name branch, so an argument spelled
            // like a subcommand, in any case, runs the subcommand.
            when (args[0].lowercase()) {
                "reload" -> {
                    reload(player)
                    return true
                }
                "set-theme" -> {
                    if (args.size < 2) {
                        val usage = config.getString("messages.theme-usage") ?: "&cUsage: /pp set-theme <theme>"
                        player.sendMessage(prefix + colorize(usage))
                        return true
                    }
                    // The key is lowercased before lookup, so only lowercase keys under themes can
                    // be chosen, e.g. "Dark" looks up themes.dark.
                    val newTheme = args[1].lowercase()
                    val themesConfig = currentPlugin.themesConfig
                    if (!themesConfig.contains("themes.$newTheme")) {
                        val notFound = config.getString("messages.theme-not-found") ?: "&cTheme not found."
                        player.sendMessage(prefix + colorize(notFound))
                        return true
                    }
                    val permission = themesConfig.getString("themes.$newTheme.permission")
                    // A missing or empty permission leaves the theme open to everyone, and
                    // playerprofile.* bypasses any theme permission.
                    if (!permission.isNullOrEmpty() && !player.hasPermission(permission) && !player.hasPermission("playerprofile.*")) {
                        val noPerm = config.getString("messages.theme-no-permission") ?: "&cNo permission for this theme."
                        player.sendMessage(prefix + colorize(noPerm))
                        return true
                    }
                    val data = PlayerData.getPlayer(player)
                    data.theme = newTheme
                    var msg = config.getString("messages.theme-changed") ?: "&aTheme changed to &e%theme%&a!"
                    // Falls back to the raw key when the theme has no display-name.
                    val displayName = themesConfig.getString("themes.$newTheme.display-name") ?: newTheme
                    msg = msg.replace("%theme%", displayName)
                    player.sendMessage(prefix + colorize(msg))
                    return true
                }
                "help" -> {
                    sendHelp(player)
                    return true
                }
                "public-toggle" -> {
                    val data = PlayerData.getPlayer(player)
                    data.togglePublicProfile()
                    // The key is chosen after the toggle, so the message describes the new state.
                    val msg = if (data.isPublicProfile) "messages.profile-mode-toggle.public" else "messages.profile-mode-toggle.private"
                    val text = config.getString(msg) ?: ""
                    // This text is sent as read, without colorize.
                    player.sendMessage(prefix + text)
                    return true
                }
                "change-status" -> {
                    val data = PlayerData.getPlayer(player)
                    val menuLoader = currentPlugin.menuLoader
                    // If the loader or its status menu is null, the command silently does nothing.
                    menuLoader?.changeStatusMenu?.create(currentPlugin, data, player)
                    return true
                }
                else -> {
                    // The permission is checked before any lookup, so without it any unknown
                    // argument gets the no-permission message rather than not-found.
                    if (!player.hasPermission("playerprofile.open.others")) {
                        val noPerm = config.getString("messages.no-permission-others") ?: "&cNo permission."
                        player.sendMessage(prefix + colorize(noPerm))
                        return true
                    }

                    val targetName = args[0]
                    // Bukkit's name lookup also accepts a partial name matching an online player,
                    // so the target can differ from the exact text typed.
                    val targetPlayer = Bukkit.getPlayer(targetName)

                    // Falls back to stored data by name when nobody online matches, and that
                    // lookup may yield null.
                    val targetData = if (targetPlayer != null) PlayerData.getPlayer(targetPlayer) else PlayerData.getOfflinePlayer(targetName)

                    if (targetData == null) {
                        val notFound = config.getString("messages.player-not-found") ?: "&cPlayer not found."
                        player.sendMessage(prefix + colorize(notFound))
                        return true
                    }

                    // Offline data is refused unless offline profiles are enabled in config.
                    if (!targetData.isOnline && !currentPlugin.isOfflinePlayers) {
                        val offlineMsg = config.getString("messages.offline-player") ?: "&cThis player is offline and offline profiles are disabled."
                        player.sendMessage(prefix + colorize(offlineMsg))
                        return true
                    }

                    val menuLoader = currentPlugin.menuLoader
                    // The menu is picked by the viewer, while its contents come from the target's
                    // data.
                    menuLoader?.getProfileMenu(player)?.create(currentPlugin, targetData, player)
                    return true
                }
            }
        } else {
            // With no arguments, the player opens their own profile.
            val selfData = PlayerData.getPlayer(player)
            val menuLoader = currentPlugin.menuLoader
            menuLoader?.getProfileMenu(player)?.create(currentPlugin, selfData, player)
        }
        return true
    }

    private fun reload(sender: CommandSender) {
        val currentPlugin = plugin ?: return
        val prefix = currentPlugin.getConfig().getString("messages.prefix") ?: ""
        // Only playerprofile.* may reload, and this reply uses a fixed text rather than a config
        // message.
        if (!sender.hasPermission("playerprofile.*")) {
            sender.sendMessage("$prefix§cNo permissions.")
            return
        }
        // The files are reloaded before the menus and the field reads below, so those all see
        // fresh contents.
        currentPlugin.getConfig().reload()
        currentPlugin.status.reload()
        currentPlugin.themesConfig.reload()
        currentPlugin.menus?.reloadFiles()
        currentPlugin.menuLoader?.loadStatusMenu()
        currentPlugin.menuLoader?.load()
        // These plugin fields are copied from the freshly reloaded config, and the cosmetics
        // provider is uppercased, or stays null when absent.
        currentPlugin.isOfflinePlayers = currentPlugin.getConfig().getBoolean("offline-players")
        currentPlugin.isShiftOpenProfile = currentPlugin.getConfig().getBoolean("shift-rc-open-profile")
        currentPlugin.minStatusLength = currentPlugin.getConfig().getInt("status-settings.min-length")
        currentPlugin.maxStatusLength = currentPlugin.getConfig().getInt("status-settings.max-length")
        currentPlugin.cosmeticsProviderType = currentPlugin.getConfig().getString("cosmetics-provider")?.uppercase()
        currentPlugin.defaultStatus = currentPlugin.status.getString("default-status")
        val reloaded = currentPlugin.getConfig().getString("messages.reload") ?: "Reloaded!"
        // The reload message is sent without colorize.
        sender.sendMessage(prefix + reloaded)
    }

    private fun sendHelp(sender: CommandSender) {
        // playerprofile.* holders see the staff help list and everyone else sees the user list.
        val list = if (sender.hasPermission("playerprofile.*")) {
            plugin?.getConfig()?.getStringList("messages.help-staff")
        } else {
            plugin?.getConfig()?.getStringList("messages.help-user")
        }
        // Lines are sent as read, and a null list, when the plugin is missing, sends nothing.
        list?.forEach { sender.sendMessage(it) }
    }

    override fun onTabComplete(sender: CommandSender, command: org.bukkit.command.Command, alias: String, args: Array<String>): List<String> {
        val options = ArrayList<String>()
        val currentPlugin = plugin ?: return options

        // While the first word is typed, candidates are filtered case-insensitively by prefix,
        // e.g. "h" matches "help" and an online "Harry".
        if (args.size == 1) {
            val list = mutableListOf("help", "public-toggle", "change-status", "set-theme")
            if (sender.hasPermission("playerprofile.*")) list.add("reload")
            // Online player names are offered only to senders who may open others' profiles.
            if (sender.hasPermission("playerprofile.open.others")) list.addAll(Bukkit.getOnlinePlayers().map { it.name })
            options.addAll(list.filter { it.lowercase().startsWith(args[0].lowercase()) })
        } else if (args.size == 2 && args[0].lowercase() == "set-theme") {
            val themesSection = currentPlugin.themesConfig.getConfigurationSection("themes")
            if (themesSection != null) {
                val availableThemes = ArrayList<String>()
                for (themeKey in themesSection.getKeys(false)) {
                    val permission = themesSection.getString("$themeKey.permission")
                    // Uses the same permission rule as set-theme, so only themes the sender could
                    // actually select are suggested.
                    if (permission.isNullOrEmpty() || sender.hasPermission(permission) || sender.hasPermission("playerprofile.*")) {
                        availableThemes.add(themeKey)
                    }
                }
                // Keys are compared case-sensitively against the lowercased input, so keys
                // containing uppercase letters are never suggested.
                options.addAll(availableThemes.filter { it.startsWith(args[1].lowercase()) })
            }
        }
        return options
    }
}
