/*
 * End-to-end tests of storage and voting. Each test boots StandIn on a JUnit temp folder, drives
 * players through console lines, stops the server and then checks the printed menus or the
 * database. Restarts reuse the same folder, so anything a later server shows must have come back
 * from what the earlier one stored. The MySQL test needs a reachable local database with the given
 * account.
 */
package ru.cysara.playerprofile

import java.io.File
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DataTest {
    @TempDir
    lateinit var dir: File

    /**
     * standin.yml contents that declare PlaceholderAPI as an installed plug-in.
     */
    private val papi = "plugins: [PlaceholderAPI]\n"

    /**
     * Builds a setup hook that writes config.yml, holding only the given key, into the folder
     * StandIn passes in. StandIn passes the plug-in data folder and calls the hook before the
     * server starts.
     */
    private fun setting(key: String, value: String): (File) -> Unit = {
        File(it, "config.yml").apply { parentFile.mkdirs() }.writeText("$key: $value\n")
    }

    @Test
    fun `likes and saved items are stored and come back after restarts`() {
        // First run: Bob likes Alice through slot 30 of her profile. Alice, on her own profile,
        // places a diamond in slot 39 and a gold ingot in slot 40 by setting the cursor and
        // clicking. Both players quit before the stop, so their data is saved.
        var server = StandIn(dir, papi)
        server.run("join Alice", "join Bob", "perm Bob playerprofile.open.others", "as Bob pp Alice", "click Bob 30",
            "as Alice pp", "cursor Alice DIAMOND", "click Alice 39", "cursor Alice GOLD_INGOT", "click Alice 40",
            "quit Alice", "quit Bob")
        server.stop()

        // A fresh server on the same folder. The joined output must already show the like and both
        // items, which proves they were loaded back from storage.
        server = StandIn(dir, papi)
        val joined = server.run("join Alice", "as Alice pp")
        // Clicking slot 40 with an empty cursor takes the gold ingot back out, so only the diamond
        // may survive the next restart.
        server.run("cursor Alice AIR", "click Alice 40", "quit Alice")
        server.stop()

        // Flips offline-players in the config the plug-in wrote. This lets Carol open Alice's
        // profile although Alice never joins this third server; slot 22 then shows the offline
        // status.
        File(dir, "plugins/PlayerProfile/config.yml").apply { writeText(readText().replace("offline-players: false", "offline-players: true")) }
        server = StandIn(dir, papi)
        val offline = server.run("join Carol", "perm Carol playerprofile.open.others", "as Carol pp Alice")
        server.stop()

        assertTrue(joined.contains("  30: GREEN_DYE \"§aLike\" | §7Likes: 1\n"), joined)
        assertTrue(joined.contains("  39: DIAMOND\n  40: GOLD_INGOT\n"), joined)
        assertTrue(offline.contains("[Carol] opened CHEST \"§8Profile of Alice\""), offline)
        assertTrue(offline.contains("  22: GRAY_DYE \"§7Offline\""), offline)
        assertTrue(offline.contains("  30: GREEN_DYE \"§aLike\" | §7Likes: 1\n"), offline)
        assertTrue(offline.contains("  39: DIAMOND\n") && !offline.contains("  40: GOLD_INGOT"), offline)
    }

    @Test
    fun `votes count, withdraw, flip and refuse self-votes and repeats within the cooldown`() {
        // The one-row menu puts a like icon at slot 0, whose lore reads likes/dislikes followed by
        // the viewer's own vote, and a dislike icon at slot 1.
        val server = StandIn(dir, papi) {
            File(it, "menus/menu.yml").apply { parentFile.mkdirs() }.writeText("""
                title: 'Profile of %owner%'
                rows: 1
                layout: ['ld']
                icons:
                  l: {material: GREEN_DYE, lore: ['%playerprofile_likes%/%playerprofile_dislikes% %playerprofile_my_vote%'], actions: ['reputation: like']}
                  d: {material: RED_DYE, actions: ['reputation: dislike']}
            """.trimIndent())
        }
        server.run("join Alice", "join Bob", "perm Bob playerprofile.open.others", "as Bob pp Alice")
        // Clicks as Bob, reprints his open menu and keeps only the slot 0 line, so each call
        // returns the vote state right after that click.
        fun vote(slot: Int) = server.run("click Bob $slot", "show Bob").lines().first { it.startsWith("  0:") }
        val liked = vote(0)
        // A dislike right after the like falls within the cooldown and is refused, so the state
        // stays at 1/0 like.
        val repeated = vote(1)
        // Each wait moves time past the cooldown. Clicking like on an existing like withdraws it
        // to 0/0 none. Liking again and, after another wait, disliking flips the vote to 0/1
        // dislike.
        server.run("wait 31")
        val withdrawn = vote(0)
        server.run("wait 31")
        vote(0)
        server.run("wait 31")
        val flipped = vote(1)
        // Alice clicking her own like icon gets the self-vote refusal, and her likes placeholder
        // stays at 0.
        val self = server.run("as Alice pp", "click Alice 0", "papi Alice %playerprofile_likes%")
        server.stop()

        assertEquals("  0: GREEN_DYE | 1/0 like", liked)
        assertEquals("  0: GREEN_DYE | 1/0 like", repeated)
        assertEquals("  0: GREEN_DYE | 0/0 none", withdrawn)
        assertEquals("  0: GREEN_DYE | 0/1 dislike", flipped)
        assertTrue(self.contains("[Alice] §8[§bPlayerProfile§8] §r§cВы не можете голосовать за себя!\n[papi] 0\n"), self)
    }

    @Test
    fun `only the owner moves items in saved and drag-and-drop slots`() {
        // No standin.yml, so PlaceholderAPI is absent. Bob, only a viewer, tries to drop stone
        // into saved slot 39 and drag-and-drop slot 48.
        val server = StandIn(dir)
        server.run("join Alice", "join Bob", "perm Bob playerprofile.open.others", "as Bob pp Alice",
            "cursor Bob STONE", "click Bob 39", "click Bob 48")
        val viewer = server.run("show Bob")
        server.run("as Alice pp", "cursor Alice STONE", "click Alice 48")
        val owner = server.run("show Alice")
        server.stop()

        assertFalse(viewer.contains("  39: STONE") || viewer.contains("  48: STONE"), viewer)
        assertTrue(owner.contains("  48: STONE\n"), owner)
    }

    @Test
    fun `MySQL keeps the players and votes`() {
        // Dropping both tables first makes the row and like counts below start from nothing.
        val url = "jdbc:mysql://127.0.0.1:3306/playerprofile"
        DriverManager.getConnection(url, "playerprofile", "playerprofile").use { it.createStatement().execute("DROP TABLE IF EXISTS players, reputation") }
        // The database setting is an inline YAML map that selects the mysql type.
        val server = StandIn(dir, papi, setting("database",
            "{type: mysql, host: 127.0.0.1, port: 3306, database_name: playerprofile, user: playerprofile, password: playerprofile}"))
        server.run("join Alice", "join Bob", "perm Bob playerprofile.open.others", "as Bob pp Alice", "click Bob 30",
            "as Alice pp", "cursor Alice DIAMOND", "click Alice 39", "quit Alice", "quit Bob")
        server.stop()

        // Rows come back ordered by name. Alice must hold the one like and a non-empty ItemsSaved
        // value, Bob's row must exist, and the reputation table must hold exactly one like.
        DriverManager.getConnection(url, "playerprofile", "playerprofile").use { db ->
            db.createStatement().executeQuery("SELECT PlayerName, Likes, ItemsSaved FROM players ORDER BY PlayerName").use {
                assertTrue(it.next())
                assertEquals("Alice", it.getString(1))
                assertEquals(1, it.getInt(2))
                assertTrue(it.getString(3).isNotEmpty())
                assertTrue(it.next())
                assertEquals("Bob", it.getString(1))
            }
            db.createStatement().executeQuery("SELECT COUNT(*) FROM reputation WHERE IsLike").use {
                it.next()
                assertEquals(1, it.getInt(1))
            }
        }
    }
}
