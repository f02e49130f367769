/*
 * Tests the change-status anvil. Each start caps status length at 3 to 12 characters and lists
 * PlaceholderAPI, so the stored status can be read back through %playerprofile_status%. The anvil
 * holds a prompt at slot 0, cancel at 1 and accept at 2. Accepting a valid rename stores it and
 * reopens the profile, while cancel or closing reopens the profile unchanged.
 */
package ru.cysara.playerprofile

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

class StatusTest {
    @TempDir
    lateinit var dir: File

    /**
     * config.yml holds only the status limits before the first start.
     */
    private fun start(version: String = "1.21.11") = StandIn(dir, "version: $version-R0.1-SNAPSHOT\nplugins: [PlaceholderAPI]\n") {
        File(it, "config.yml").apply { parentFile.mkdirs() }.writeText("status-settings:\n  min-length: 3\n  max-length: 12\n")
    }

    private fun status(server: StandIn) = server.run("papi Alice %playerprofile_status%").trim()

    @ParameterizedTest
    @ValueSource(strings = ["1.21.1", "1.21.3", "1.21.4", "1.21.5", "1.21.8", "1.21.10", "1.21.11", "26.1", "26.2"])
    fun `typed status is stored through the version's handler`(version: String) {
        val server = start(version)
        val anvil = server.run("join Alice", "as Alice pp", "as Alice pp change-status")
        val accepted = server.run("rename Alice Hello there", "click Alice 2")
        val stored = status(server)
        server.stop()

        assertTrue(anvil.contains("[Alice] opened ANVIL \"§8Change status\"\n  0: PAPER \"§7Type your status\"\n"), anvil)
        assertTrue(anvil.contains("  1: RED_STAINED_GLASS_PANE \"§cCancel\"\n  2: LIME_STAINED_GLASS_PANE \"§aAccept\""), anvil)
        assertTrue(accepted.contains("[Alice] opened CHEST \"§8Your profile\""), accepted)
        assertTrue(accepted.contains("  22: LIME_DYE \"§aOnline\" | §fHello there"), accepted)
        assertEquals("[papi] Hello there", stored)
    }

    @Test
    fun `status outside the length limits or empty keeps the anvil open`() {
        val server = start()
        server.run("join Alice", "as Alice pp", "as Alice pp change-status")
        // Accepting with nothing typed prints nothing at all and leaves the anvil open.
        val empty = server.run("click Alice 2")
        // Boundaries: ab has 2 characters, under the minimum of 3, and abcdefghijklm has 13, over
        // the maximum of 12. abc has exactly 3, is accepted and becomes the stored status.
        val short = server.run("rename Alice ab", "click Alice 2")
        val long = server.run("rename Alice abcdefghijklm", "click Alice 2")
        val edge = server.run("rename Alice abc", "click Alice 2")
        val stored = status(server)
        server.stop()

        assertEquals("", empty)
        assertTrue(short.contains("[Alice] §8[§bPlayerProfile§8] §r§cYour status is too short! Minimum length is 3"), short)
        assertTrue(long.contains("[Alice] §8[§bPlayerProfile§8] §r§cYour status is too long! Maximum length is 12"), long)
        assertFalse(short.contains("opened CHEST") || long.contains("opened CHEST"), short + long)
        assertTrue(edge.contains("opened CHEST"), edge)
        assertEquals("[papi] abc", stored)
    }

    @Test
    fun `cancel and closing return to the profile with the status unchanged`() {
        val server = start()
        server.run("join Alice", "as Alice pp", "as Alice pp change-status")
        val cancelled = server.run("rename Alice Changed", "click Alice 1")
        server.run("as Alice pp change-status")
        val closed = server.run("rename Alice Changed", "close Alice")
        val stored = status(server)
        server.stop()

        assertTrue(cancelled.contains("[Alice] opened CHEST \"§8Your profile\""), cancelled)
        assertTrue(closed.contains("[Alice] opened CHEST \"§8Your profile\""), closed)
        // Neither cancel nor close stored Changed, so the default No status text remains.
        assertEquals("[papi] §7No status", stored)
    }
}
