/*
 * Tests integrations with plug-ins that standin.yml lists as installed: PlaceholderAPI
 * placeholders and conditions, custom items and font images from ItemsAdder, Nexo and CraftEngine,
 * cosmetic slots from three cosmetics plug-ins, and menu rebuilds on item-plugin reload events.
 * Each test writes its menu or config before the server boots, then reads the printed menu lines,
 * which start with two spaces.
 */
package ru.cysara.playerprofile

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

class PluginsTest {
    @TempDir
    lateinit var dir: File

    /**
     * A null menu or config writes nothing, so a file left by an earlier start in the same folder
     * stays in use.
     */
    private fun start(standin: String, menu: String? = null, config: String? = null) = StandIn(dir, standin) {
        if (menu != null) File(it, "menus/menu.yml").apply { parentFile.mkdirs() }.writeText(menu.trimIndent())
        if (config != null) File(it, "config.yml").apply { parentFile.mkdirs() }.writeText(config)
    }

    @Test
    fun `the expansion answers each identifier and leaves unknown ones`() {
        val server = start("plugins: [PlaceholderAPI]\n")
        // Alice sets the default theme and makes her profile private before the placeholders are
        // read, so is_public comes back false.
        val out = server.run("join Alice", "as Alice pp set-theme default", "as Alice pp public-toggle", "as Alice pp",
            "papi Alice %playerprofile_viewer%|%playerprofile_owner%|%playerprofile_likes%|%playerprofile_dislikes%|" +
                "%playerprofile_rating%|%playerprofile_status%|%playerprofile_is_public%|%playerprofile_theme%|" +
                "%playerprofile_theme_symbol%|%playerprofile_theme_display%|%playerprofile_nothing%")
        server.stop()

        // On her own profile Alice is both viewer and owner. An identifier the expansion does not
        // know stays as written.
        assertTrue(out.contains("[papi] Alice|Alice|0|0|0|§7No status|false|default|☀|Standard Theme|%playerprofile_nothing%\n"), out)
    }

    @Test
    fun `placeholder conditions compare text and numbers`() {
        // The first thirteen conditions hold for a fresh profile with 0 likes, rating 0 and the
        // default theme. The last three fail: 0 > 0 is false, default is not a number for >=, and
        // like is not an operator, so it is also logged.
        val conditions = listOf("'%playerprofile_theme%' equals 'default'", "'%playerprofile_theme%' notequals 'dark'",
            "'%playerprofile_theme_display%' contains 'Standard'", "'%playerprofile_likes%' == '0'",
            "'%playerprofile_likes%' != '1'", "'%playerprofile_rating%' >= '0'", "'%playerprofile_rating%' <= '0'",
            "'%playerprofile_rating%' > '-1'", "'%playerprofile_rating%' < '1'", "'%playerprofile_likes%' is_greater_or_equal '0'",
            "'%playerprofile_likes%' is_less_or_equal '0'", "'%playerprofile_likes%' is_greater_than '-1'",
            "'%playerprofile_likes%' is_less_than '1'",
            "'%playerprofile_likes%' > '0'", "'%playerprofile_theme%' >= '1'", "'%playerprofile_likes%' like '0'")
        // Letter i carries condition i, so icon i lands in slot i of the layout row and prints
        // only when its condition holds.
        val keys = "abcdefghijklmnop"
        val icons = conditions.mapIndexed { i, c -> "  ${keys[i]}: {material: STONE, conditions: [\"placeholder $c\"]}" }
        val server = start("plugins: [PlaceholderAPI]\n", "title: x\nrows: 2\nlayout: ['$keys']\nicons:\n" + icons.joinToString("\n"))
        val out = server.run("join Alice", "as Alice pp")
        server.stop()

        val shown = out.lines().filter { it.startsWith("  ") }.map { it.trim().substringBefore(":").toInt() }
        // The printed slots must be exactly 0 through 12, one for each true condition.
        assertEquals((0..12).toList(), shown)
        assertTrue(server.output.contains("Unknown condition operator: like"), server.output)
    }

    @Test
    fun `placeholders fill titles and actions, and stay as written without PlaceholderAPI`() {
        val menu = """
            title: '%playerprofile_theme_symbol% %owner%'
            rows: 1
            layout: ['a']
            icons:
              a: {material: PAPER, display: '%playerprofile_likes% likes', actions: ['viewer_message: theme %playerprofile_theme%']}
        """
        var server = start("plugins: [PlaceholderAPI]\n", menu)
        val with = server.run("join Alice", "as Alice pp", "click Alice 0")
        server.stop()
        // No menu argument, so the menu.yml written by the first start in this folder is reused.
        // Without PlaceholderAPI the placeholders in the name and the action stay literal.
        server = start("plugins: []\n")
        val without = server.run("join Alice", "as Alice pp", "click Alice 0")
        server.stop()

        assertTrue(with.contains("[Alice] opened CHEST \"☀ Alice\"\n  0: PAPER \"0 likes\"\n") && with.contains("[Alice] theme default"), with)
        assertTrue(without.contains("  0: PAPER \"%playerprofile_likes% likes\"") && without.contains("[Alice] theme %playerprofile_theme%"), without)
    }

    @Test
    fun `custom items come from ItemsAdder, Nexo and CraftEngine`() {
        // standin.yml defines ruby as an emerald named &cRuby. Icons a to c ask each provider for
        // it, and d asks Nexo for an id it lacks, which yields no printed slot.
        val server = start("plugins: [ItemsAdder, Nexo, CraftEngine]\nitems: {ruby: {material: EMERALD, display: '&cRuby'}}\n", """
            title: x
            rows: 1
            layout: ['abcd']
            icons:
              a: {item-adder: ruby}
              b: {nexo: ruby}
              c: {craft-engine: ruby}
              d: {nexo: missing}
        """)
        val out = server.run("join Alice", "as Alice pp")
        server.stop()

        assertEquals((0..2).map { "  $it: EMERALD \"§cRuby\"" }, out.lines().filter { it.startsWith("  ") }, out)
    }

    @ParameterizedTest
    @CsvSource("'ItemsAdder, Nexo, CraftEngine', ❤ <image:heart>", "'Nexo, CraftEngine', ❤ <image:heart>", "CraftEngine, ❤ ❤", "'', :heart: <image:heart>")
    fun `font images in titles come from the first installed provider`(plugins: String, title: String) {
        val server = start("plugins: [$plugins]\nglyphs: {heart: \"\\u2764\"}\n", "title: ':heart: <image:heart>'\nrows: 1\nlayout: ['a']\nicons:\n  a: {material: STONE}")
        val out = server.run("join Alice", "as Alice pp")
        server.stop()

        assertTrue(out.contains("[Alice] opened CHEST \"$title\""), out)
    }

    @ParameterizedTest
    @CsvSource("ECOSMETICS, ECosmetics, 'HAT BACKPACK BALLOON SPRAY WALKING_STICK'", "HMCCOSMETICS, HMCCosmetics, 'HAT BACKPACK BALLOON WALKING_STICK'",
        "COSMETICSCORE, CosmeticsCore, 'HAT BACKPACK BALLOON'", "OTHER, ECosmetics, ''")
    /**
     * ECosmetics fills all five slot types, HMCCosmetics all but SPRAY, and CosmeticsCore only
     * hat, backpack and balloon. The OTHER provider fills none, even with ECosmetics installed.
     */
    fun `cosmetic slots show what the provider says the player wears`(provider: String, plugin: String, shown: String) {
        // What standin.yml says Alice wears in each cosmetic slot.
        val wears = "{HAT: DIAMOND_HELMET, BACKPACK: CHEST, BALLOON: LEAD, SPRAY: PAPER, WALKING_STICK: STICK}"
        // Every icon falls back to AIR, so a slot the provider leaves empty prints no line.
        val server = start("plugins: [$plugin]\ncosmetics: {Alice: $wears}\n", """
            title: x
            rows: 1
            layout: ['abcde']
            icons:
              a: {type: HAT, material: AIR}
              b: {type: BACKPACK, material: AIR}
              c: {type: BALLOON, material: AIR}
              d: {type: SPRAY, material: AIR}
              e: {type: WALKING_STICK, material: AIR}
        """, "cosmetics-provider: $provider\n")
        val out = server.run("join Alice", "as Alice pp")
        server.stop()

        val items = mapOf("HAT" to "0: DIAMOND_HELMET", "BACKPACK" to "1: CHEST", "BALLOON" to "2: LEAD", "SPRAY" to "3: PAPER", "WALKING_STICK" to "4: STICK")
        // An empty shown value splits into one empty string, which the filter drops, so the OTHER
        // row expects no lines.
        val expected = shown.split(" ").filter { it.isNotEmpty() }.map { "  " + items[it] }
        assertEquals(expected, out.lines().filter { it.startsWith("  ") }, out)
    }

    @Test
    fun `item plug-in reloads rebuild the menus as their listeners say`() {
        val server = start("plugins: [ItemsAdder, Nexo, CraftEngine]\n", "title: Before\nrows: 1\nlayout: ['a']\nicons:\n  a: {material: STONE}")
        // The menu file is rewritten after start, so the title After appears only once something
        // reloads the menus.
        File(server.dataFolder, "menus/menu.yml").writeText("title: After\nrows: 1\nlayout: ['a']\nicons:\n  a: {material: STONE}")
        val ia = server.run("event itemsadder", "join Alice", "as Alice pp")
        val nexo = server.run("event nexo", "as Alice pp")
        val ce = server.run("event craftengine")
        server.stop()

        // The ItemsAdder event rebuilds and logs nothing. The Nexo event reloads, so the next open
        // shows After. The CraftEngine event logs its reload message.
        assertTrue(ia.contains("opened CHEST \"Before\"") && !ia.contains("[PlayerProfile]"), ia)
        assertTrue(nexo.contains("opened CHEST \"After\""), nexo)
        assertTrue(ce.contains("[PlayerProfile] CraftEngine items loaded, reloading PlayerProfile menus..."), ce)
    }
}
