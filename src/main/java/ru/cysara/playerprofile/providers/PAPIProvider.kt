/*
 * Exposes player profile values to PlaceholderAPI under the identifier "playerprofile". onRequest
 * looks up the PlayerData for the requesting player by name and maps each placeholder name to a
 * field of it: vote counts, status, theme and the theme's symbol or display name from the themes
 * config. The my_vote placeholder reads the viewer's vote on the profile owner from
 * ReputationTable and keeps it in voteCache for five seconds. clearVoteCache removes one pair's
 * entry, so the next lookup for that pair goes back to the database. parse expands placeholders in
 * arbitrary text.
 */
package ru.cysara.playerprofile.providers

import java.util.concurrent.ConcurrentHashMap

import me.clip.placeholderapi.PlaceholderAPI
import me.clip.placeholderapi.expansion.PlaceholderExpansion

import org.bukkit.OfflinePlayer
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.jdbc.selectAll
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.database.ReputationTable

class PAPIProvider : PlaceholderExpansion() {
    /**
     * May be null, so every use goes through a safe call; getVersion then falls back to "1.0.0".
     */
    private val plugin = PlayerProfile.instance
    
    // Кэш для my_vote плейсхолдера
    private val voteCache = ConcurrentHashMap<String, Pair<String, Long>>()

    @Suppress("DEPRECATION")
    fun parse(player: OfflinePlayer?, text: String?): String {
        // A null text returns "" through the elvis return, without calling PlaceholderAPI.
        return PlaceholderAPI.setPlaceholders(player, text ?: return "")
    }

    /**
     * Сбросить кэш голосов
     */
    fun clearVoteCache(voterId: String, targetId: String) {
        // The key must keep the "voter:target" UUID order built for my_vote, or the entry is never
        // found.
        voteCache.remove("$voterId:$targetId")
    }

    /**
     * True keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    override fun persist(): Boolean = true
    override fun canRegister(): Boolean = true
    override fun getAuthor(): String = "ExampleAuthor"
    override fun getIdentifier(): String = "playerprofile"
    override fun getVersion(): String = plugin?.description?.version ?: "1.0.0"

    override fun onRequest(player: OfflinePlayer?, identifier: String): String? {
        // A missing player or unloaded data gives an empty string, while only unknown identifiers
        // return null, which tells PlaceholderAPI the name is not handled.
        if (player == null) return ""
        val data = PlayerData.getOfflinePlayer(player.name) ?: return ""
        
        // Lowercasing lets "LIKES" and "likes" resolve the same way.
        return when (identifier.lowercase()) {
            "viewer" -> player.name ?: ""
            "owner" -> data.menu?.owner?.playerName ?: ""
            "likes" -> data.likes.toString()
            "dislikes" -> data.dislikes.toString()
            "rating" -> (data.likes - data.dislikes).toString()
            "status" -> data.status ?: ""
            "my_vote" -> {
                // The viewer comes from the owner's open menu; without one the result is "none"
                // and nothing is cached.
                val viewer = data.menu?.viewer ?: return "none"
                val cacheKey = "${viewer.uniqueId}:${data.uniqueId}"
                val now = System.currentTimeMillis()
                
                // Проверяем кэш (5 секунд)
                val cached = voteCache[cacheKey]
                // An entry counts only while its expiry is strictly after now: stored at 1000 it
                // expires at 6000, so a lookup at 6000 queries again.
                if (cached != null && cached.second > now) {
                    return cached.first
                }
                
                // Запрашиваем из БД
                var result = "none"
                // The query runs in a blocking transaction on the calling thread.
                transaction {
                    val vote = ReputationTable.selectAll().where {
                        (ReputationTable.voterUuid eq viewer.uniqueId.toString()) and
                        (ReputationTable.targetUuid eq data.uniqueId.toString())
                    }.singleOrNull()
                    
                    // No matching row means no vote; otherwise the isLike column picks "like" or
                    // "dislike".
                    result = when {
                        vote == null -> "none"
                        vote[ReputationTable.isLike] -> "like"
                        else -> "dislike"
                    }
                }
                
                // Every result is cached, "none" included, so a new vote stays hidden for up to
                // five seconds unless clearVoteCache is called.
                voteCache[cacheKey] = Pair(result, now + 5000) // 5 секунд
                result
            }
            "is_public" -> data.isPublicProfile.toString()
            "theme" -> data.theme ?: "default"
            "theme_symbol" -> {
                val themeId = data.theme ?: "default"
                // A theme with no symbol entry in the config renders as an empty string.
                plugin?.themesConfig?.getString("themes.$themeId.symbol") ?: ""
            }
            "theme_display" -> {
                val themeId = data.theme ?: "default"
                // Without a configured display name, the raw theme id is shown.
                plugin?.themesConfig?.getString("themes.$themeId.display-name") ?: themeId
            }
            else -> null
        }
    }
}
