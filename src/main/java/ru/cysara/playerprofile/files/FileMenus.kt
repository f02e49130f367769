/*
 * Keeps one FileCreator per menu file in a concurrent map keyed by bare file name ending in
 * ".yml". On construction it loads every entry in the data folder's "menus" directory. If that
 * directory is absent, it creates only menu.yml, from the bundled resource or empty. The per-name
 * methods add ".yml" when it is missing, so "shop" and "shop.yml" use the same key. Methods that
 * create FileCreators return early when the plugin instance was null at construction.
 */
package ru.cysara.playerprofile.files

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmField

import ru.cysara.playerprofile.PlayerProfile

class FileMenus {

    /**
     * Read once at construction, so a FileMenus built before the instance is set stays inert for
     * loading.
     */
    private val plugin: PlayerProfile? = PlayerProfile.instance
    @JvmField
    val files: MutableMap<String, FileCreator> = ConcurrentHashMap()

    init { loadFiles() }

    fun getFile(name: String) = files[name]

    fun loadFiles() {
        val pluginInstance = plugin ?: return
        val path = File(pluginInstance.dataFolder, "menus")
        if (!path.exists()) {
            // The key "menu.yml" matches the file name that FileCreator derives from "menus/menu".
            pluginInstance.logger.info("Loading menu file: menu.yml"); files["menu.yml"] = FileCreator(pluginInstance, "menus/menu"); return
        }
        path.listFiles()?.forEach { file -> pluginInstance.logger.info("Loading menu file: ${file.name}"); files[file.name] = FileCreator(pluginInstance, "menus/${file.name}") }
    }

    fun loadFile(name: String) {
        val pluginInstance = plugin ?: return
        // For example, "shop" becomes "shop.yml".
        val fileName = if (name.endsWith(".yml")) name else "$name.yml"
        pluginInstance.logger.info("Loading menu file: $fileName"); files[fileName] = FileCreator(pluginInstance, "menus/$fileName")
    }

    fun saveFiles() { files.values.forEach { plugin?.logger?.info("Saving menu file: ${it.fileName}"); it.save() } }

    fun saveFile(name: String) {
        val fileName = if (name.endsWith(".yml")) name else "$name.yml"
        plugin?.logger?.info("Saving menu file: $fileName"); files[fileName]?.save()
    }

    fun reloadFiles() {
        val pluginInstance = plugin ?: return
        val path = File(pluginInstance.dataFolder, "menus")
        if (!path.exists()) {
            pluginInstance.logger.info("Loading menu file: menu.yml"); files["menu.yml"] = FileCreator(pluginInstance, "menus/menu"); return
        }
        // Removal goes through the iterator so entries can be dropped while the map is traversed.
        val iterator = files.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // An entry whose file was deleted on disk is dropped from the map; any other entry is
            // reread in place.
            if (!entry.value.exists()) { pluginInstance.logger.info("Deleting menu file: ${entry.key}"); iterator.remove(); }
            else { pluginInstance.logger.info("Reloading menu file: ${entry.value.fileName}"); entry.value.reload() }
        }
        // Only names not already in the map are loaded, so files added since the last load are
        // picked up without recreating the existing entries.
        path.listFiles()?.forEach { file -> if (!files.containsKey(file.name)) loadFile(file.name) }
    }

    fun reloadFile(name: String) {
        val fileName = if (name.endsWith(".yml")) name else "$name.yml"
        plugin?.logger?.info("Reloading menu file: $fileName"); files[fileName]?.reload()
    }

    fun deleteFile(name: String) {
        var finalName = name
        // For example, "menus/shop" becomes "shop" and then "shop.yml".
        if (finalName.contains("/")) { val parts = finalName.split("/"); if (parts.size > 1) finalName = parts[1] }
        finalName = if (finalName.endsWith(".yml")) finalName else "$finalName.yml"
        // Only the map entry is removed; the file on disk is left in place.
        plugin?.logger?.info("Deleting menu file: $finalName"); files.remove(finalName)
    }
}
