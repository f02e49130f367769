/*
 * Runs the status change once with the folia flag off and once with it on in standin.yml. Each run
 * checks that the typed status shows on the reopened profile and reaches the SQLite players table
 * after the quit.
 */
package ru.cysara.playerprofile

import java.io.File
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

class FoliaTest {
    @TempDir
    lateinit var dir: File

    @ParameterizedTest
    @ValueSource(booleans = [false, true])
    fun `change-status and the quit save run on the server's scheduler`(folia: Boolean) {
        val server = StandIn(dir, "folia: $folia\nplugins: [PlaceholderAPI]\n")
        // Slot 2 of the anvil accepts the renamed text, and the quit then saves the player, whose
        // row the query below reads.
        val out = server.run("join Alice", "as Alice pp", "as Alice pp change-status", "rename Alice Hello there",
            "click Alice 2", "quit Alice")
        server.stop()

        assertTrue(out.contains("  22: LIME_DYE \"§aOnline\" | §fHello there"), out)
        DriverManager.getConnection("jdbc:sqlite:${File(server.dataFolder, "players.db")}").use { db ->
            db.createStatement().executeQuery("SELECT Status FROM players WHERE PlayerName = 'Alice'").use {
                assertTrue(it.next())
                assertEquals("Hello there", it.getString(1))
            }
        }
    }
}
