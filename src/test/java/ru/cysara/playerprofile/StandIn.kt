/*
 * Test harness around CraftServer. The constructor copies the jar named by the pluginJar system
 * property into plugins, writes standin.yml when one is given, and runs setup on the data folder.
 * Only then does it start the server, so files set up by a test are in place at enable. All server
 * output goes to one UTF-8 buffer, which run slices for each call.
 */
package ru.cysara.playerprofile

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import org.bukkit.craftbukkit.CraftServer

/**
 * Runs the stand-in server in-process on a server folder with the built plug-in jar in plugins/.
 */
class StandIn(val folder: File, standin: String? = null, setup: (File) -> Unit = {}) {
    private val bytes = ByteArrayOutputStream()
    private val server: CraftServer

    init {
        val plugins = File(folder, "plugins").apply { mkdirs() }
        Files.copy(File(System.getProperty("pluginJar")).toPath(), File(plugins, "PlayerProfile.jar").toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING)
        if (standin != null) File(folder, "standin.yml").writeText(standin)
        setup(File(plugins, "PlayerProfile"))
        server = CraftServer(folder, PrintStream(bytes, true, Charsets.UTF_8))
        server.start()
    }

    val output: String get() = bytes.toString(Charsets.UTF_8)

    /** Runs the console lines and returns what they printed. */
    fun run(vararg lines: String): String {
        // Starts the slice at the current buffer size, so output printed before these lines is
        // left out.
        val mark = bytes.size()
        lines.forEach { server.line(it) }
        val all = bytes.toByteArray()
        return String(all, mark, all.size - mark, Charsets.UTF_8)
    }

    fun stop() = server.stop()

    val dataFolder: File get() = File(folder, "plugins/PlayerProfile")
}
