/*
 * Main plugin class: it loads settings, opens the database, picks a server-version handler and
 * then registers listeners and the command. onEnable runs these steps in a fixed order, and a
 * handler that fails to load stops it before any listeners or commands exist. Integrations with
 * other plugins are created later in performPostStartupInitialization, which also loads the menus,
 * so the exist* checks report false until that runs. The static instance is set at the start of
 * onEnable and cleared in onDisable, so other code sees null outside that window.
 */
package ru.cysara.playerprofile

import org.bukkit.plugin.java.JavaPlugin

import org.bstats.bukkit.Metrics
import ru.cysara.playerprofile.commands.Command
import ru.cysara.playerprofile.database.SQL
import ru.cysara.playerprofile.files.FileCreator
import ru.cysara.playerprofile.files.FileMenus
import ru.cysara.playerprofile.inventories.MenuLoader
import ru.cysara.playerprofile.listeners.CraftEngineListener
import ru.cysara.playerprofile.listeners.InventoryListener
import ru.cysara.playerprofile.listeners.ItemsAdderListener
import ru.cysara.playerprofile.listeners.JoinListener
import ru.cysara.playerprofile.listeners.NexoListener
import ru.cysara.playerprofile.listeners.PlayerInteractListener
import ru.cysara.playerprofile.listeners.QuitListener
import ru.cysara.playerprofile.listeners.ServerLoadedListener
import ru.cysara.playerprofile.providers.CosmeticsCoreProvider
import ru.cysara.playerprofile.providers.CraftEngineProvider
import ru.cysara.playerprofile.providers.ECosmetics
import ru.cysara.playerprofile.providers.HMCCosmeticsProvider
import ru.cysara.playerprofile.providers.ItemsAdder
import ru.cysara.playerprofile.providers.Nexo
import ru.cysara.playerprofile.providers.PAPIProvider
import ru.cysara.playerprofile.utils.FoliaScheduler
import ru.cysara.playerprofile.utils.FoliaSchedulerImpl
import ru.cysara.playerprofile.utils.serverVersion

class PlayerProfile : JavaPlugin() {
    lateinit var sql: SQL
    lateinit var status: FileCreator
    lateinit var configCreator: FileCreator
    lateinit var themesConfig: FileCreator
    var placeholderAPI: PAPIProvider?  = null
    var itemsAdder: ItemsAdder?   = null
    var nexo: Nexo?   = null
    var menuLoader: MenuLoader?   = null
    var eCosmetics: ECosmetics?   = null
    var HMCCosmetics: HMCCosmeticsProvider?   = null
    var craftEngine: CraftEngineProvider?   = null
    var menus: FileMenus?   = null
    var cosmeticsCore: CosmeticsCoreProvider?   = null

    /**
     * Starts as false and is replaced by the config value in loadSettings.
     */
    var isOfflinePlayers: Boolean = false
    var isShiftOpenProfile: Boolean = false
    var defaultStatus: String? = null
    var nmsHandler: INMSHandler?   = null
    var minStatusLength: Int = 0
    /**
     * Matches the default that loadSettings writes for status-settings.max-length, but
     * loadSettings always overwrites it from the config.
     */
    var maxStatusLength: Int = 50
    var cosmeticsProviderType: String?   = null


    override fun onEnable() {
        // Set before anything else so that code built below can already reach the plugin through
        // instance.
        instance = this
        FoliaScheduler.setImplementation(FoliaSchedulerImpl())

        Metrics(this, 26930)
        // The three files must exist before loadSettings, which reads and writes all of them.
        this.configCreator = FileCreator(this, "config")
        this.status = FileCreator(this, "status")
        this.themesConfig = FileCreator(this, "themes")

        this.loadSettings()
        // Built after loadSettings, so the database layer can read settings that are already
        // loaded.
        this.sql = SQL(this)
        sql.createTables()

        // On failure, this returns before menus, listeners and commands are set up, leaving those
        // fields null or unregistered.
        if (!this.loadNMS()) return

        this.menus = FileMenus()
        this.menuLoader = MenuLoader()

        this.registerListeners()
        this.registerCommands()

        // Offline player data is preloaded only when offline-players is true in the config.
        if (this.isOfflinePlayers) {
            sql.loadPlayersAsync()
        }
    }

    /**
     * Overrides JavaPlugin's getConfig so that any caller gets configCreator instead of the
     * default config.
     */
    override fun getConfig(): FileCreator {
        return configCreator
    }

    /**
     * Each key is written only when it is missing, so values edited by the server owner survive a
     * restart; the file is then saved once and read back into the fields.
     */
    private fun loadSettings() {
        if (!configCreator.contains("shift-rc-open-profile")) configCreator.set("shift-rc-open-profile", true)
        if (!configCreator.contains("offline-players")) configCreator.set("offline-players", false)
        if (!configCreator.contains("cosmetics-provider")) configCreator.set("cosmetics-provider", "ECOSMETICS")
        if (!configCreator.contains("status-settings.min-length")) configCreator.set("status-settings.min-length", 0)
        if (!configCreator.contains("status-settings.max-length")) configCreator.set("status-settings.max-length", 50)
        if (!configCreator.contains("messages.prefix")) configCreator.set("messages.prefix", "&8[&bPlayerProfile&8] &r")
        if (!configCreator.contains("messages.reload")) configCreator.set("messages.reload", "&aConfiguration reloaded successfully!")
        if (!configCreator.contains("messages.player-not-found")) configCreator.set("messages.player-not-found", "&cPlayer not found or never joined the server.")
        if (!configCreator.contains("messages.no-permission-others")) configCreator.set("messages.no-permission-others", "&cYou don't have permission to view other players' profiles.")
        if (!configCreator.contains("messages.player-profile-not-public")) configCreator.set("messages.player-profile-not-public", "&cThe profile of this player is private.")
        if (!configCreator.contains("messages.theme-changed")) configCreator.set("messages.theme-changed", "&aYour profile theme has been changed to &e%theme%&a!")
        if (!configCreator.contains("messages.theme-not-found")) configCreator.set("messages.theme-not-found", "&cTheme not found.")
        if (!configCreator.contains("messages.theme-no-permission")) configCreator.set("messages.theme-no-permission", "&cYou don't have permission to use this theme.")
        if (!configCreator.contains("messages.theme-usage")) configCreator.set("messages.theme-usage", "&cUsage: /pp set-theme <theme_id>")
        if (!configCreator.contains("messages.status-too-short")) configCreator.set("messages.status-too-short", "&cYour status is too short! Minimum length is %min% characters.")
        if (!configCreator.contains("messages.status-too-long")) configCreator.set("messages.status-too-long", "&cYour status is too long! Maximum length is %max% characters.")
        if (!configCreator.contains("messages.profile-mode-toggle.private")) configCreator.set("messages.profile-mode-toggle.private", "&cYour profile is now private, no one but you will be able to see it!")
        if (!configCreator.contains("messages.profile-mode-toggle.public")) configCreator.set("messages.profile-mode-toggle.public", "&aNow your profile is public, everyone can see it.")
        configCreator.save()

        isOfflinePlayers = configCreator.getBoolean("offline-players")
        isShiftOpenProfile = configCreator.getBoolean("shift-rc-open-profile")
        minStatusLength = configCreator.getInt("status-settings.min-length")
        maxStatusLength = configCreator.getInt("status-settings.max-length")
        // Upper-casing lets a value such as "ecosmetics" match the same provider name as
        // "ECOSMETICS"; a missing key leaves the field null.
        cosmeticsProviderType = configCreator.getString("cosmetics-provider")?.uppercase()

        // Seeding runs only when themes.default is absent. In that case the dark theme's three
        // keys are also written, which overwrites any edited values for them.
        if (!themesConfig.contains("themes.default")) {
            themesConfig.set("themes.default.display-name", "Standard Theme")
            themesConfig.set("themes.default.symbol", "☀")
            themesConfig.set("themes.default.permission", "")
            themesConfig.set("themes.dark.display-name", "Dark Mode")
            themesConfig.set("themes.dark.symbol", "☾")
            themesConfig.set("themes.dark.permission", "playerprofile.theme.dark")
            themesConfig.save()
        }

        // Read from the status file rather than the main config, and null if default-status is not
        // set there.
        defaultStatus = status.getString("default-status")
    }

    /**
     * Providers are created only for plugins that are enabled when this runs. PlaceholderAPI and
     * CosmeticsCore are guarded by a null check, so repeated calls do not register them twice, but
     * the other providers are replaced by new objects on each call.
     */
    fun performPostStartupInitialization() {
        val pm = server.pluginManager

        if (pm.isPluginEnabled("PlaceholderAPI") && this.placeholderAPI == null) {
            this.placeholderAPI = PAPIProvider().apply { register() }
        }
        if (pm.isPluginEnabled("ItemsAdder")) {
            this.itemsAdder = ItemsAdder()
        }
        if (pm.isPluginEnabled("Nexo")) {
            this.nexo = Nexo()
        }
        if (pm.isPluginEnabled("ECosmetics")) {
            this.eCosmetics = ECosmetics()
        }
        if (pm.isPluginEnabled("HMCCosmetics")) {
            this.HMCCosmetics = HMCCosmeticsProvider()
        }
        if (pm.isPluginEnabled("CosmeticsCore") && this.cosmeticsCore == null) {
            this.cosmeticsCore = CosmeticsCoreProvider()
            logger.info("Hooked into CosmeticsCore API.")
        }
        if (pm.isPluginEnabled("CraftEngine")) {
            this.craftEngine = CraftEngineProvider()
        }

        // Skipped when menuLoader is null, which happens when onEnable returned early. The status
        // menu is loaded before the other menus.
        this.menuLoader?.apply {
            loadStatusMenu()
            load()
        }
    }

    /**
     * Exact version strings are checked first, and prefix rules second. For example, "1.21.4"
     * matches none of the exact entries and is caught by startsWith("1.21.4"), "26.1.2" maps to
     * the v26_1 handler, and "1.21.6" matches nothing and counts as unsupported.
     */
    private fun loadNMS(): Boolean {
        val version = serverVersion

        val handlerClass = when (version) {
            "1.21", "1.21.1" ->
                "ru.cysara.playerprofile.nms.v1_21_R1.NMSHandler_v1_21_R1"

            "1.21.2", "1.21.3" ->
                "ru.cysara.playerprofile.nms.v1_21_R2.NMSHandler_v1_21_R2"

            "1.21.5" ->
                "ru.cysara.playerprofile.nms.v1_21_R4.NMSHandler_v1_21_R4"

            "1.21.7", "1.21.8" ->
                "ru.cysara.playerprofile.nms.v1_21_R5.NMSHandler_v1_21_R5"

            "1.21.9", "1.21.10" ->
                "ru.cysara.playerprofile.nms.v1_21_R6.NMSHandler_v1_21_R6"

            "1.21.11" ->
                "ru.cysara.playerprofile.nms.v1_21_R7.NMSHandler_v1_21_R7"

            else -> when {
                version.startsWith("1.21.4") ->
                    "ru.cysara.playerprofile.nms.v1_21_R3.NMSHandler_v1_21_R3"

                version.startsWith("26.1") ->
                    "ru.cysara.playerprofile.nms.v26_1.NMSHandler_v26_1"

                version.startsWith("26.2") ->
                    "ru.cysara.playerprofile.nms.v26_2.NMSHandler_v26_2"

                else -> null
            }
        }

        return if (handlerClass != null) {
            try {
                // The class is loaded by name, so only the handler for the running version is
                // loaded.
                val clazz = Class.forName(handlerClass)
                val constructor = clazz.getDeclaredConstructor()
                nmsHandler = constructor.newInstance() as INMSHandler
                true
            } catch (e: Exception) {
                logger.severe("NMS loading error for version: $version (Class: $handlerClass)")
                e.printStackTrace()
                false
            }
        } else {
            logger.severe("Version $version not supported!")
            server.pluginManager.disablePlugin(this)
            false
        }
    }

    override fun onDisable() {
        // sql is lateinit and may never have been assigned if onEnable failed before creating it.
        // Without this check, the access would throw during shutdown.
        if (::sql.isInitialized) {
            sql.saveAllPlayers()
        }
        // Cleared so that code running after shutdown sees null rather than a stopped plugin.
        instance = null
    }

    private fun registerListeners() {
        val pm = server.pluginManager
        // The first five listeners are always registered. Each integration listener is added only
        // when its plugin is enabled at this moment.
        pm.registerEvents(JoinListener(), this)
        pm.registerEvents(QuitListener(), this)
        pm.registerEvents(InventoryListener(), this)
        pm.registerEvents(PlayerInteractListener(this), this)
        pm.registerEvents(ServerLoadedListener(), this)
        if (pm.isPluginEnabled("ItemsAdder")) pm.registerEvents(ItemsAdderListener(), this)
        if (pm.isPluginEnabled("Nexo")) pm.registerEvents(NexoListener(), this)
        if (pm.isPluginEnabled("CraftEngine")) pm.registerEvents(CraftEngineListener(), this)
    }

    private fun registerCommands() {
        // getCommand returns null when the command is not declared in plugin.yml, and setup is
        // then skipped silently.
        getCommand("playerprofile")?.apply {
            val cmd = Command()
            setExecutor(cmd)
            // One Command object serves as both the executor and the tab completer.
            tabCompleter = cmd
        }
    }

    /**
     * These are true only after performPostStartupInitialization has created the matching
     * provider.
     */
    fun existItemsAdder(): Boolean = itemsAdder != null
    fun existNexo(): Boolean = nexo != null
    fun existECosmetics(): Boolean = eCosmetics != null
    fun existHMCCosmetics(): Boolean = HMCCosmetics != null
    fun existCraftEngine(): Boolean = craftEngine != null
    fun existPlaceholderAPI(): Boolean = placeholderAPI != null
    fun existCosmeticsCore(): Boolean = cosmeticsCore != null

    companion object {
        @JvmStatic
        var instance: PlayerProfile? = null
            /**
             * Only this class can assign instance; other code can only read it.
             */
            private set
    }
}
