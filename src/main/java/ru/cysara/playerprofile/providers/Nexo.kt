/*
 * Builds Nexo items by id and replaces `:name:` glyph placeholders in text with Nexo's formatted
 * glyph unicodes, then translates `&` color codes. When Nexo or its font manager is unavailable,
 * only the color codes are translated.
 */
package ru.cysara.playerprofile.providers

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.bukkit.ChatColor
import org.bukkit.inventory.ItemStack

class Nexo {
    /**
     * Matches word characters only, so a placeholder cannot carry a namespace or a dot.
     */
    private val pattern = Pattern.compile(":\\w+:")

    /**
     * Null for a null or empty id, or for an id Nexo does not know.
     */
    fun getCustomItemStack(id: String?): ItemStack? {
        if (id != null && !id.isEmpty()) {
            return if (NexoItems.itemFromId(id) != null) NexoItems.itemFromId(id)!!.build() else null
        } else {
            return null
        }
    }

    fun replaceFontImages(text: String?): String? {
        // Null or empty text is returned unchanged, with no color translation.
        if (text != null && !text.isEmpty()) {
            val nexoPlugin = NexoPlugin.instance()
            if (nexoPlugin != null && nexoPlugin.fontManager() != null) {
                val fontManager = nexoPlugin.fontManager()
                val matcher = pattern.matcher(text)

                val sb = StringBuilder()

                while (matcher.find()) {
                    val placeholder = matcher.group()
                    // Removes every colon, so ":heart:" becomes the glyph id "heart".
                    val glyphName = placeholder.replace(":".toRegex(), "")
                    val glyph = fontManager.glyphFromID(glyphName)
                    if (glyph != null) {
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(glyph.formattedUnicodes))
                    } else {
                        // Unknown glyphs keep their placeholder text.
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(placeholder))
                    }
                }
                matcher.appendTail(sb)
                // Translation runs after glyph insertion, so in "&a:heart:" the "&a" still becomes
                // a color code, and any `&` codes inside the glyph output are translated too.
                return ChatColor.translateAlternateColorCodes('&', sb.toString())
            } else {
                return ChatColor.translateAlternateColorCodes('&', text)
            }
        } else {
            return text
        }
    }
}
