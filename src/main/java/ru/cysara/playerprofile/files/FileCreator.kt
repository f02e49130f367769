/*
 * Binds a YamlConfiguration to one file in a folder: construction adds the extension if it is
 * missing, creates the file when absent (by copying the plugin's bundled resource of the same
 * name, or by saving an empty config), then loads it. save and reload write and reread that same
 * file and log failures instead of throwing. The overridden string getters pass values through
 * colorize, while getStringWF and getStringListWF return the stored text unchanged.
 */
package ru.cysara.playerprofile.files

import java.io.File
import java.io.IOException
import java.util.logging.Level

import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin

import ru.cysara.playerprofile.utils.colorize

class FileCreator(
    private val plugin: Plugin,
    filename: String,
    fileExtension: String,
    folder: File?
) : YamlConfiguration() {
    private val file: File
    val fileName: String

    constructor(plugin: Plugin, fileName: String, fileExtension: String = ".yml") :
            this(plugin, fileName, fileExtension, plugin.dataFolder)

    init {
        // For example, "menus/menu" with ".yml" becomes "menus/menu.yml", and "a.yml" stays as it
        // is.
        this.fileName = filename + if (filename.endsWith(fileExtension)) "" else fileExtension
        this.file = File(folder, this.fileName)
        createFile()
    }

    private fun createFile() {
        try {
            if (!file.exists()) {
                if (plugin.getResource(fileName) != null) {
                    plugin.saveResource(fileName, false)
                } else {
                    // Saving the still-empty config creates an empty file, so the load below has
                    // something to read.
                    this.save(file)
                }
            }
            load(file)
        } catch (e: Exception) {
            // On any failure the stack trace is only printed, and the object stays an empty
            // configuration.
            e.printStackTrace()
        }
    }

    fun save() {
        try {
            save(file)
        } catch (e: IOException) {
            plugin.logger.log(Level.SEVERE, "Save of $fileName failed.", e)
        }
    }

    fun reload() {
        try {
            load(file)
        } catch (e: Exception) {
            plugin.logger.log(Level.SEVERE, "Reload of $fileName failed.", e)
        }
    }

    fun getStringWF(path: String): String {
        // A missing path gives "" rather than null.
        return super.getString(path, "") ?: ""
    }

    override fun getString(path: String): String? {
        return colorize(super.getString(path))
    }

    override fun getString(path: String, def: String?): String? {
        return colorize(super.getString(path, def))
    }

    override fun getStringList(path: String): MutableList<String> {
        // Null results from colorize become "", so the list never holds nulls.
        return super.getStringList(path).map { colorize(it) ?: "" }.toMutableList()
    }

    fun getStringListWF(path: String): MutableList<String> {
        return super.getStringList(path)
    }

    fun exists()  = file.exists()

    override fun getName(): String {
        // For example, "menus/menu.yml" becomes "menu".
        var name = fileName.replace(".yml", "")
        name = name.substring(name.lastIndexOf("/") + 1)
        return name
    }

}
