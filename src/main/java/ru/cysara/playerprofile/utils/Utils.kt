/*
 * Turns chat markup into legacy section-sign colored text, packs item stacks and slot maps into
 * Base64 strings and back, puts skin textures on skull items and sets item model keys. colorize
 * runs text through parseMiniMessage when it sees angle brackets, then rewrites hex codes, then
 * translates '&' codes. The inventory pair builds on the single-item Base64 pair. getCustomHead
 * uses isLastVersion to choose between the PlayerProfile API and a reflective field write. Most
 * failures return an empty string, null or the input unchanged instead of throwing.
 */
package ru.cysara.playerprofile.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import java.util.regex.Pattern
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import net.md_5.bungee.api.ChatColor
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.util.io.BukkitObjectInputStream
import org.bukkit.util.io.BukkitObjectOutputStream

/**
 * Group 1 holds the six or three hex digits; the optional '&' or '<' before and '>' after let
 * "&#rrggbb", "<#rrggbb>" and bare "#rrggbb" all match.
 */
private val hexPattern: Pattern = Pattern.compile("(?i)(?:&|<)?#([a-f0-9]{6}|[a-f0-9]{3})>?")

/**
 * Keeps the text before the first '-', so "1.20.4-R0.1-SNAPSHOT" gives "1.20.4".
 */
val serverVersion: String
    get() = Bukkit.getServer().bukkitVersion.split("-")[0]

/**
 * null means not yet checked, true means the class was found, false means it was missing and
 * MiniMessage parsing is skipped from then on.
 */
private var miniMessageSupported: Boolean? = null

private fun parseMiniMessage(text: String): String {
    if (miniMessageSupported == false) return text
    
    return try {
        if (miniMessageSupported == null) {
            // Throws when the class is absent; the catch below then records false.
            Class.forName("net.kyori.adventure.text.minimessage.MiniMessage")
            miniMessageSupported = true
        }
        
        val component = MiniMessage.miniMessage().deserialize(text)
        // Output keeps '&' codes, which colorize then turns into section-sign codes.
        LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .build()
            .serialize(component)
    } catch (t: Throwable) {
        // Only a missing MiniMessage turns it off for later calls; a parse error on one message
        // keeps it on.
        if (miniMessageSupported == null) miniMessageSupported = false
        text
    }
}

fun colorize(message: String?): String? {
    if (message.isNullOrEmpty()) return message
    
    var msg: String = message
    
    if (msg.contains("<") && msg.contains(">")) {
        // Any throw from parsing leaves the message as it was.
        msg = runCatching { parseMiniMessage(msg) }.getOrDefault(msg)
    }
    
    // Hex support for both &#rrggbb / <#rrggbb> and plain #rrggbb, including 3-digit shorthand
    var matcher = hexPattern.matcher(msg)
    while (matcher.find()) {
        // The match includes the prefix and suffix, so all of "<#f80>" is replaced, not just the
        // digits.
        val fullMatch = msg.substring(matcher.start(), matcher.end())
        var hex = matcher.group(1)
        if (hex.length == 3) {
            // Doubles each digit, so "f80" becomes "ff8800".
            hex = "${hex[0]}${hex[0]}${hex[1]}${hex[1]}${hex[2]}${hex[2]}"
        }
        try {
            val bungeeHex = ChatColor.of("#$hex").toString()
            // String.replace swaps every copy of this exact text at once.
            msg = msg.replace(fullMatch, bungeeHex)
        } catch (e: Exception) {
            // Invalid hex code
        }
        // The string changed, so the search starts again from the beginning; the section signs in
        // the bungee form split the digits apart, so a color already replaced does not match
        // again.
        matcher = hexPattern.matcher(msg)
    }
    
    return ChatColor.translateAlternateColorCodes('&', msg)
}

fun chatColor(message: String?): String? {
    return colorize(message)
}

/**
 * Writes the item's serialize() map through a Bukkit object stream; any failure gives "".
 */
fun itemStackToBase64(item: ItemStack): String {
    return try {
        val outputStream = ByteArrayOutputStream()
        BukkitObjectOutputStream(outputStream).use { dataOutput ->
            dataOutput.writeObject(item.serialize())
        }
        Base64.getEncoder().encodeToString(outputStream.toByteArray())
    } catch (e: Exception) {
        ""
    }
}

fun itemStackFromBase64(data: String?): ItemStack? {
    if (data.isNullOrEmpty()) return null
    return try {
        val inputStream = ByteArrayInputStream(Base64.getMimeDecoder().decode(data))
        BukkitObjectInputStream(inputStream).use { dataInput ->                     
            @Suppress("UNCHECKED_CAST")
            val serialized = dataInput.readObject() as? Map<String, Any>
            serialized?.let { ItemStack.deserialize(it) }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Each non-null item adds "slot:itemBase64;" and null slots are left out; the joined text is then
 * Base64-encoded again.
 */
fun serializeInventoryToBase64(inventory: Map<Int, ItemStack?>): String {
    val serialized = StringBuilder()
    inventory.forEach { (slot, item) ->
        if (item != null) {
            serialized.append(slot)
                .append(":")
                .append(itemStackToBase64(item))
                .append(";")
        }
    }
    return Base64.getEncoder().encodeToString(serialized.toString().toByteArray())
}

fun deserializeInventoryFromBase64(base64: String?): Map<Int, ItemStack?> {
    val inventory = mutableMapOf<Int, ItemStack?>()
    if (base64.isNullOrEmpty()) return inventory
    
    try {
        val decoded = String(Base64.getMimeDecoder().decode(base64))
        decoded.split(";").filter { it.isNotEmpty() }.forEach { entry ->
            val parts = entry.split(":", limit = 2)
            if (parts.size >= 2) {
                // A slot that is not a number throws, which ends the loop but keeps the entries
                // read before it; empty item data stores null at that slot.
                inventory[parts[0].toInt()] = itemStackFromBase64(parts[1])
            }
        }
    } catch (e: Exception) {
    }
    return inventory
}

fun getCustomHead(itemStack: ItemStack?, texture: String?): ItemStack? {
    // Missing item or texture returns the input unchanged, as does a meta that is not a SkullMeta.
    if (itemStack == null || texture.isNullOrEmpty()) return itemStack
    
    val meta = itemStack.itemMeta as? SkullMeta ?: return itemStack
    
    // Modern PlayerProfile API (1.18.2+)
    try {
        if (isLastVersion()) {
            // Modern way
            val profile = Bukkit.createPlayerProfile(UUID.randomUUID())
            val textures = profile.textures
            
            // Prepare URL
            val url = if (texture.startsWith("http")) {
                java.net.URI.create(texture).toURL()
            } else {
                getUrlFromBase64(texture)
            }
            
            textures.skin = url
            profile.textures = textures
            meta.ownerProfile = profile
        } else {
            // Legacy way via reflection for older versions
            val gameProfile = com.mojang.authlib.GameProfile(UUID.randomUUID(), null)
            // The legacy path stores the raw texture string as the "textures" property.
            gameProfile.properties.put("textures", com.mojang.authlib.properties.Property("textures", texture))
            
            val profileField = meta.javaClass.getDeclaredField("profile")
            profileField.isAccessible = true
            profileField.set(meta, gameProfile)
        }
    } catch (e: Exception) {
        // After a failure the warning is logged and the meta is still written back below.
        Bukkit.getLogger().warning("Failed to set head texture: ${e.message}")
    }
    
    itemStack.itemMeta = meta
    return itemStack
}

/**
 * Basic extraction of URL from Base64 Minecraft texture string
 */
private fun getUrlFromBase64(base64: String): java.net.URL {
    val decoded = String(Base64.getMimeDecoder().decode(base64))
    // Takes the first "url" string value in the decoded JSON.
    val pattern = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"")
    val matcher = pattern.matcher(decoded)
    if (matcher.find()) {
        return java.net.URI.create(matcher.group(1)).toURL()
    }
    // getCustomHead catches this and logs it.
    throw java.io.IOException("Could not find URL")
}

fun setItemModel(meta: ItemMeta?, modelKey: String?) {
    if (meta == null || modelKey.isNullOrEmpty()) return
    // An invalid key string gives null, and then nothing is set.
    val key = NamespacedKey.fromString(modelKey) ?: return
    meta.setItemModel(key)
}

/**
 * Checks if the server version is 1.18.2, 1.19, 1.20, 1.21 or 26.x.
 */
fun isLastVersion(): Boolean {
    val version = serverVersion
    // Substring checks, so "1.18.2" matches but "1.18.1" does not; any version starting "26." also
    // counts.
    return version.contains("1.18.2") || 
           version.contains("1.19") || 
           version.contains("1.20") || 
           version.contains("1.21") ||
           version.startsWith("26.")
}
