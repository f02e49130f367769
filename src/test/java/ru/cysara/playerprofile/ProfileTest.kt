/*
 * Exercises the profile menu through one custom menu. It covers title states, colour codes,
 * permission and owner conditions, heads, item models, the equipment slot and the status slot. It
 * then covers access to other players' profiles, sneak right-click opening, the public-toggle and
 * set-theme commands, click actions by executor, reload and help, and tab completion. The first
 * layout row maps to slots 0 to 8 and the second to slots 9 to 13.
 */
package ru.cysara.playerprofile

import java.io.File
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

class ProfileTest {
    @TempDir
    lateinit var dir: File

    /**
     * Encoded head texture for icon j, inserted into the menu as a literal value.
     */
    private val skin = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWJjIn19fQ=="

    /**
     * Icons a to f cover action kinds and executors, g to i cover permission and owner conditions,
     * j and k are heads, l has an item model, m is the helmet slot and n is the status slot. The
     * title switches to its own state when the viewer is the owner.
     */
    private val menu = """
        title: '&8Profile of %owner%'
        title-states:
          own:
            conditions: [is_owner]
            title: '<red>Own</red> &#00ff00%viewer%'
        rows: 2
        layout:
        - 'abcdefghi'
        - 'jklmn'
        icons:
          a:
            material: STONE
            display: '&cStone <bold>bold</bold> #00ff00hex'
            actions: ['owner_message: &ehello from %viewer%']
          b:
            material: PAPER
            action-executor: VIEWER
            actions: ['viewer_message: you are %viewer%']
          c:
            material: BOOK
            action-executor: OWNER
            actions: ['console: pp help']
          d:
            material: ENDER_PEARL
            actions: ['player: pp public-toggle']
          e:
            material: CLOCK
            actions: ['pp set-theme default']
          f:
            material: BARRIER
            actions: [close_inventory]
          g:
            material: DIAMOND
            permission: custom.perm
          h:
            states:
              yes: {conditions: ['has permission: custom.perm'], material: EMERALD}
              no: {conditions: ['lacks permission: custom.perm'], material: DIRT}
          i:
            states:
              owner: {conditions: [is_owner], material: GOLD_INGOT}
              viewer: {conditions: [is_viewer], material: IRON_INGOT}
          j: {material: PLAYER_HEAD, texture: '$skin'}
          k: {material: PLAYER_HEAD, display: '&e%viewer%', texture: 'http://textures.minecraft.net/texture/def-%viewer%'}
          l: {material: PAPER, item-model: 'minecraft:custom/ruby'}
          m: {type: HELMET, material: GRAY_STAINED_GLASS_PANE, display: 'No helmet'}
          n:
            type: STATUS
            online: {material: LIME_DYE, display: 'On'}
            offline: {material: GRAY_DYE, display: 'Off'}
    """.trimIndent()

    /**
     * Writes the menu before start and pins the reported server version, which defaults to
     * 1.21.11.
     */
    private fun start(version: String = "1.21.11") = StandIn(dir, "version: $version-R0.1-SNAPSHOT\n") { File(it, "menus/menu.yml").apply { parentFile.mkdirs() }.writeText(menu) }

    @ParameterizedTest
    @ValueSource(strings = ["1.21.11", "26.1"])
    fun `own profile shows title state, colours, conditions, heads, models and equipment`(version: String) {
        val server = start(version)
        val out = server.run("join Alice", "equip Alice head IRON_HELMET", "as Alice pp")
        server.stop()

        // Ampersand codes, angle-bracket tags and &# or # hex colours all end up as section codes;
        // for example, #00ff00 becomes §x§0§0§f§f§0§0.
        assertTrue(out.contains("[Alice] opened CHEST \"§cOwn§r §x§0§0§f§f§0§0Alice\""), out)
        // Alice lacks custom.perm, so g is hidden and h shows its DIRT state. As owner she gets
        // GOLD_INGOT in i, her iron helmet in m and the online state in n, and k fills %viewer% in
        // both its name and its texture.
        for (line in listOf("0: STONE \"§cStone §lbold§r §x§0§0§f§f§0§0hex\"", "7: DIRT", "8: GOLD_INGOT",
                "9: PLAYER_HEAD {skin=http://textures.minecraft.net/texture/abc}",
                "10: PLAYER_HEAD \"§eAlice\" {skin=http://textures.minecraft.net/texture/def-Alice}",
                "11: PAPER {model=minecraft:custom/ruby}", "12: IRON_HELMET", "13: LIME_DYE \"On\"")) {
            assertTrue(out.contains("  $line\n"), line + "\n" + out)
        }
        assertFalse(out.contains("  6: DIAMOND"), out)
    }

    @Test
    fun `another's profile needs the permission, an known player and a public profile`() {
        val server = start()
        // The steps build on each other: first no open.others permission, then that permission
        // with custom.perm, then an unknown name, Alice going private, the private-profile bypass,
        // and finally Alice offline. The last is refused because offline-players is off by
        // default.
        val denied = server.run("join Alice", "join Bob", "as Bob pp Alice")
        val shown = server.run("perm Bob playerprofile.open.others", "perm Bob custom.perm", "as Bob pp Alice")
        val unknown = server.run("as Bob pp Nobody")
        val private = server.run("as Alice pp public-toggle", "as Bob pp Alice")
        val bypass = server.run("perm Bob playerprofile.bypass.private_profile", "as Bob pp Alice")
        val offline = server.run("quit Alice", "as Bob pp Alice")
        server.stop()

        assertTrue(denied.contains("[Bob] §8[§bPlayerProfile§8] §r§cYou don't have permission"), denied)
        assertTrue(shown.contains("[Bob] opened CHEST \"§8Profile of Alice\""), shown)
        // With custom.perm, Bob sees g, h switches to EMERALD and i shows the viewer's IRON_INGOT.
        assertTrue(shown.contains("  6: DIAMOND\n") && shown.contains("  7: EMERALD\n") && shown.contains("  8: IRON_INGOT\n"), shown)
        assertTrue(unknown.contains("§cPlayer not found"), unknown)
        assertTrue(private.contains("§cThe profile of this player is private.") && !private.contains("opened"), private)
        assertTrue(bypass.contains("[Bob] opened CHEST"), bypass)
        assertTrue(offline.contains("§cThis player is offline") && !offline.contains("opened"), offline)
    }

    @Test
    fun `sneak right-click opens the target's profile`() {
        val server = start()
        val plain = server.run("join Alice", "join Bob", "interact Bob Alice")
        val sneaking = server.run("interact Bob Alice sneak")
        server.stop()

        assertFalse(plain.contains("opened"), plain)
        assertTrue(sneaking.contains("[Bob] opened CHEST \"§8Profile of Alice\""), sneaking)
    }

    @Test
    fun `public-toggle and set-theme answer with their messages`() {
        val server = start()
        // Toggles twice, then calls set-theme with no argument, with an unknown id, with dark
        // while lacking its permission, and with Dark after the permission is granted. That last
        // call is accepted despite the capital letter.
        val out = server.run("join Alice", "as Alice pp public-toggle", "as Alice pp public-toggle", "as Alice pp set-theme",
            "as Alice pp set-theme ocean", "as Alice pp set-theme dark", "perm Alice playerprofile.theme.dark",
            "as Alice pp set-theme Dark")
        server.stop()

        // Keeps Alice's lines and drops the chat prefix up to its first §r, so only the message
        // remains.
        val lines = out.lines().filter { it.startsWith("[Alice]") }.map { it.substringAfter("§r") }
        assertTrue(lines[0].startsWith("§cYour profile is now private"), out)
        assertTrue(lines[1].startsWith("§aNow your profile is public"), out)
        assertTrue(lines[2] == "§cUsage: /pp set-theme <theme_id>", out)
        assertTrue(lines[3] == "§cTheme not found.", out)
        assertTrue(lines[4] == "§cYou don't have permission to use this theme.", out)
        assertTrue(lines[5] == "§aYour profile theme has been changed to §eDark Mode§a!", out)
    }

    @Test
    fun `clicks run the actions their executor allows`() {
        val server = start()
        // As owner, Alice clicks a to f and the empty slot 17. Icon b runs for viewers only, so
        // she gets nothing from it. Icon c runs help from the console, d makes her profile
        // private, e resets the theme, and f closes the menu, leaving her own inventory as the
        // open view.
        val owner = server.run("join Alice", "join Bob", "as Alice pp", "click Alice 0", "click Alice 1", "click Alice 2",
            "click Alice 3", "click Alice 4", "click Alice 17", "click Alice 5", "show Alice")
        // Alice is private by now, hence the bypass for Bob. The double and single clicks on b
        // produce only one message. Icon c's console action does not run for a viewer, and a's
        // owner message reaches Alice carrying Bob's name.
        val viewer = server.run("perm Bob playerprofile.open.others", "perm Bob playerprofile.bypass.private_profile", "as Bob pp Alice", "click Bob 1 double", "click Bob 2",
            "click Bob 1", "click Bob 0", "click Bob 6")
        server.stop()

        assertTrue(owner.contains("[Alice] §ehello from Alice"), owner)
        assertFalse(owner.contains("you are"), owner)
        assertTrue(owner.contains("[console] §b/pp reload"), owner)
        assertTrue(owner.contains("§cYour profile is now private"), owner)
        assertTrue(owner.contains("§aYour profile theme has been changed to §eStandard Theme"), owner)
        assertTrue(owner.contains("[Alice] opened PLAYER"), owner)
        assertTrue(viewer.lines().count { it.startsWith("[Bob] you are Bob") } == 1, viewer)
        assertTrue(viewer.contains("[Alice] §ehello from Bob"), viewer)
        assertFalse(viewer.contains("[console]"), viewer)
    }

    @Test
    fun `reload and help answer players and the console`() {
        val server = start()
        val refused = server.run("join Bob", "as Bob pp reload", "as Bob pp help")
        // Renames the title and misspells BARRIER so that icon f gets an invalid material. Sneak
        // opening is then disabled, all before the console reload.
        File(server.dataFolder, "menus/menu.yml").writeText(menu.replace("&8Profile of %owner%", "&8Edited %owner%")
            .replace("material: BARRIER", "material: BARIER"))
        File(server.dataFolder, "config.yml").apply { writeText(readText().replace("shift-rc-open-profile: true", "shift-rc-open-profile: false")) }
        val reloaded = server.run("pp reload", "join Alice", "interact Bob Alice sneak", "perm Bob playerprofile.open.others",
            "as Bob pp Alice", "as Alice pp help")
        server.stop()

        assertTrue(refused.contains("[Bob] §8[§bPlayerProfile§8] §r§cNo permissions."), refused)
        assertTrue(refused.contains("[Bob] §b/pp change-status") && !refused.contains("/pp reload"), refused)
        assertTrue(reloaded.contains("[console] §8[§bPlayerProfile§8] §r§aConfiguration reloaded successfully!"), reloaded)
        // Exactly one open shows that the sneak interaction no longer opens the profile while the
        // command still does. Slot 5, with the bad material, prints nothing.
        assertTrue(reloaded.lines().count { it == "[Bob] opened CHEST \"§8Edited Alice\"" } == 1, reloaded)
        assertTrue(reloaded.contains("  4: CLOCK\n") && !reloaded.contains("  5: "), reloaded)
    }

    @Test
    fun `tab completes sub-commands, names and allowed themes`() {
        val server = start()
        // Without open.others, Bob is offered only sub-commands; with it, online names follow.
        // set-theme lists only the themes the player may use, and re completes to nothing for a
        // player without reload rights.
        val out = server.run("join Alice", "join Bob", "tab Bob pp ", "perm Bob playerprofile.open.others", "tab Bob pp ",
            "tab Bob pp set-theme ", "perm Alice playerprofile.theme.dark", "tab Alice pp set-theme ", "tab Alice pp re")
        server.stop()

        val tabs = out.lines().filter { it.startsWith("[tab]") }
        assertTrue(tabs[0] == "[tab] help, public-toggle, change-status, set-theme", out)
        assertTrue(tabs[1] == "[tab] help, public-toggle, change-status, set-theme, Alice, Bob", out)
        assertTrue(tabs[2] == "[tab] default", out)
        assertTrue(tabs[3] == "[tab] default, dark", out)
        assertTrue(tabs[4] == "[tab] ", out)
    }
}
