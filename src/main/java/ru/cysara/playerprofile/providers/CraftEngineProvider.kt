package ru.cysara.playerprofile.providers

import java.util.Optional
import java.util.regex.Matcher
import java.util.regex.Pattern

import net.momirealms.craftengine.bukkit.api.CraftEngineItems
import net.momirealms.craftengine.core.font.BitmapImage
import net.momirealms.craftengine.core.plugin.CraftEngine
import net.momirealms.craftengine.core.util.Key

import org.bukkit.ChatColor
import org.bukkit.inventory.ItemStack

class CraftEngineProvider {

    fun getCustomItemStack(id: String?): ItemStack? {
        if (id.isNullOrEmpty()) return null
        return try {
            CraftEngineItems.byId(id)?.buildBukkitItem()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same as replaceFontImages, then strips legacy color codes; a null input stays null.
     */
    fun replaceFontImageWithoutColor(text: String?): String? {
        val str: String? = this.replaceFontImages(text)
        return if (str == null) null else ChatColor.stripColor(str)
    }

    fun replaceFontImages(text: String?): String? {
        if (text.isNullOrEmpty()) return text
        val matcher = IMAGE_TAG_PATTERN.matcher(text)
        // Text without any tag is returned as is, skipping the buffer.
        if (!matcher.find()) return text
        // Needed because the find above already moved past the first match.
        matcher.reset()
        val sb = StringBuffer()
        while (matcher.find()) {
            val fullTag = matcher.group(0)
            var key: Key? = null
            // "<image:ns:id>" or "<image:id>" form; with one group the key is built from a single
            // part.
            if (matcher.group(1) != null) {
                val group1 = matcher.group(1)
                val group2 = matcher.group(2)
                key = if (group2 != null) Key.of(group1, group2) else Key.of(group1)
            } else if (matcher.group(3) != null) {
                val search = matcher.group(3)!!
                key = if (search.contains(":")) {
                    val parts = search.split(":", limit = 2)
                    Key.of(parts[0], parts[1])
                } else {
                    Key.of(search)
                }
            }
            var imageOpt: Optional<BitmapImage> = Optional.empty()
            if (key != null) {
                imageOpt = CraftEngine.instance().fontManager().bitmapImageById(key)
                // A minecraft-namespace key that finds no image is retried under "ecosmetics" with
                // the same value.
                if (imageOpt.isEmpty && key.namespace() == "minecraft") {
                    val customKey = Key.of("ecosmetics", key.value())
                    imageOpt = CraftEngine.instance().fontManager().bitmapImageById(customKey)
                }
            }
            if (imageOpt.isPresent) {
                val image = imageOpt.get()
                // Only the top-left codepoint is used, so a multi-cell image becomes one
                // character.
                val codepoint = image.codepointAt(0, 0)
                val unicodeChar = String(Character.toChars(codepoint))
                val fontKey = image.font()
                // Default-font glyphs need no font tag; any other font is wrapped in a font tag.
                val replacement: String = if (fontKey.toString() == "minecraft:default") {
                    unicodeChar
                } else {
                    "<font:$fontKey>$unicodeChar</font>"
                }
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement))
            } else {
                // Unresolved tags stay verbatim; quoteReplacement keeps $ and \ literal.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(fullTag))
            }
        }
        matcher.appendTail(sb)
        return sb.toString()
    }

    companion object {
        /**
         * Groups 1 and 2 match the image tag; group 3 matches the colon-delimited form.
         */
        private val IMAGE_TAG_PATTERN = Pattern.compile("<image:([a-z0-9_./-]+)(?::([a-z0-9_./-]+))?>|:([\\w.\\-/:]+):")
    }
}
