/*
 * Checks plug-in start-up. The first enable writes the configuration files, the menu and the
 * SQLite database and records a joining player. Settings edited between runs are kept while absent
 * keys are filled in, and an unsupported server version disables the plug-in.
 */
package ru.cysara.playerprofile

import java.io.File
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EnableTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `enable writes the files and the database and pp opens the profile`() {
        val server = StandIn(dir)
        // Alice wears a diamond helmet, which the default profile shows in slot 10, while her
        // empty off hand shows the gray pane at slot 46. The help and reload commands run from the
        // console.
        val out = server.run("join Alice", "equip Alice head DIAMOND_HELMET", "as Alice pp", "pp help", "pp reload")
        server.stop()

        assertTrue(out.contains("[Alice] opened CHEST \"§8Your profile\""), out)
        assertTrue(out.contains("  10: DIAMOND_HELMET\n"), out)
        assertTrue(out.contains("  46: LIGHT_GRAY_STAINED_GLASS_PANE \"§7Nothing in the off hand\""), out)
        assertTrue(out.contains("[console] §b/pp reload"), out)
        assertTrue(server.output.lines().count { it.endsWith("Loading menu file: menu.yml") } == 1, server.output)
        // Every default file must exist in the data folder after a single start.
        for (name in listOf("config.yml", "status.yml", "themes.yml", "menus/menu.yml", "players.db")) {
            assertTrue(File(server.dataFolder, name).exists(), name)
        }
        // Reads the SQLite file directly to confirm that the join stored Alice's row.
        DriverManager.getConnection("jdbc:sqlite:${File(server.dataFolder, "players.db")}").use { db ->
            db.createStatement().executeQuery("SELECT PlayerName FROM players").use {
                assertTrue(it.next())
                assertEquals("Alice", it.getString(1))
            }
        }
    }

    @Test
    fun `edited settings survive a restart and missing ones are added`() {
        // A first start and stop only produces the default files to edit.
        StandIn(dir).stop()
        val config = File(dir, "plugins/PlayerProfile/config.yml")
        // Turns off sneak right-click opening. A multi-line regex then replaces the value of the
        // indented reload message key with Done.
        config.writeText(config.readText().replace("shift-rc-open-profile: true", "shift-rc-open-profile: false")
            .replace(Regex("(?m)^  reload: .*$"), "  reload: Done"))
        // Cuts themes.yml down to a default theme only.
        File(dir, "plugins/PlayerProfile/themes.yml").writeText("themes:\n  default:\n    display-name: Mine\n")

        val server = StandIn(dir)
        // With sneak opening off, the interaction opens nothing, and reload answers with the
        // edited message.
        val out = server.run("join Alice", "join Bob", "interact Bob Alice sneak", "pp reload", "papi Alice x")
        server.stop()

        assertFalse(out.contains("opened"), out)
        assertTrue(out.contains("[console] §8[§bPlayerProfile§8] §rDone"), out)
        // The status-too-long key, absent from the edited config, is written back on start. The
        // trimmed themes.yml gets no dark theme added back.
        assertTrue(config.readText().contains("status-too-long"))
        assertFalse(File(dir, "plugins/PlayerProfile/themes.yml").readText().contains("dark"))
    }

    @Test
    fun `an unsupported server version is reported and the plug-in disabled`() {
        // standin.yml reports server version 1.20.4, which the plug-in rejects at enable, so the
        // later pp command opens no menu.
        val server = StandIn(dir, "version: 1.20.4-R0.1-SNAPSHOT\n")
        val out = server.run("join Alice", "as Alice pp")
        server.stop()

        assertTrue(server.output.contains("Version 1.20.4 not supported!"), server.output)
        assertTrue(server.output.contains("Disabling PlayerProfile"), server.output)
        assertFalse(out.contains("opened"), out)
    }
}
