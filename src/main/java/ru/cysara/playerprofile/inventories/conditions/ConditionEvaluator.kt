/*
 * Decides whether a menu slot's condition list holds for a profile owner and the player viewing
 * it. check requires every condition to pass, and evaluate parses each string as one of: a
 * permission test on the viewer, an owner-or-viewer identity test, or a comparison of a
 * placeholder resolved for the owner against a fixed value. Any string that fits none of these
 * forms counts as false.
 */
package ru.cysara.playerprofile.inventories.conditions

import java.util.Locale
import java.util.regex.Pattern

import org.bukkit.entity.Player

import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.colorize

/**
 * Evaluates menu slot conditions for a profile owner and a viewer.
 */
class ConditionEvaluator {
    /**
     * Read once at construction from the static instance, so it can be null; placeholder lookup
     * and warnings then quietly fall back.
     */
    private val plugin: PlayerProfile?

    init {
        plugin = PlayerProfile.instance
    }

    fun check(conditions: List<String>?, owner: PlayerData, viewer: Player): Boolean {
        // No conditions, null or empty, means the slot is always allowed.
        if (conditions == null || conditions.isEmpty()) return true
        // all stops at the first condition that fails.
        return conditions.all { evaluate(it, owner, viewer) }
    }

    private fun evaluate(rawCondition: String, owner: PlayerData, viewer: Player): Boolean {
        val condition = rawCondition.trim()

        if (condition.startsWith("has permission:", ignoreCase = true)) {
            // Skips the 15 characters of "has permission:", so "has permission: a.b" checks "a.b".
            val perm = condition.substring(15).trim()
            return viewer.hasPermission(perm)
        }

        if (condition.startsWith("lacks permission:", ignoreCase = true)) {
            // Skips the 17 characters of "lacks permission:".
            val perm = condition.substring(17).trim()
            return !viewer.hasPermission(perm)
        }

        if (condition.equals("is_owner", ignoreCase = true)) {
            return owner.uniqueId == viewer.getUniqueId()
        }

        if (condition.equals("is_viewer", ignoreCase = true)) {
            return owner.uniqueId != viewer.getUniqueId()
        }

        // Matches only the whole string, e.g. placeholder '%level%' >= '10', giving the
        // placeholder, operator and required value as groups 1 to 3.
        val matcher = Pattern.compile("placeholder '([^']*)' (\\S+) '([^']*)'").matcher(condition)
        if (matcher.matches()) {
            val placeholder = if (matcher.group(1) == null) "" else matcher.group(1)
            val operator = if (matcher.group(2) == null) "" else matcher.group(2)
            val requiredValue = if (matcher.group(3) == null) "" else matcher.group(3)
            // The placeholder is resolved against the owner, not the viewer.
            val rawResult = plugin?.placeholderAPI?.parse(owner.offlinePlayer, placeholder) ?: ""
            // Both sides go through colorize, so they are compared in the same form.
            val placeholderResult = colorize(rawResult) ?: ""
            val processedRequiredValue = colorize(requiredValue) ?: ""

            return try {
                when (operator.lowercase(Locale.getDefault())) {
                    "equals" -> placeholderResult == processedRequiredValue
                    "notequals" -> placeholderResult != processedRequiredValue
                    "contains" -> placeholderResult.contains(processedRequiredValue)
                    "==" -> placeholderResult == processedRequiredValue
                    "!=" -> placeholderResult != processedRequiredValue
                    ">=" -> placeholderResult.toDouble() >= processedRequiredValue.toDouble()
                    "<=" -> placeholderResult.toDouble() <= processedRequiredValue.toDouble()
                    ">" -> placeholderResult.toDouble() > processedRequiredValue.toDouble()
                    "<" -> placeholderResult.toDouble() < processedRequiredValue.toDouble()
                    "is_greater_or_equal" -> placeholderResult.toDouble() >= processedRequiredValue.toDouble()
                    "is_less_or_equal" -> placeholderResult.toDouble() <= processedRequiredValue.toDouble()
                    "is_greater_than" -> placeholderResult.toDouble() > processedRequiredValue.toDouble()
                    "is_less_than" -> placeholderResult.toDouble() < processedRequiredValue.toDouble()
                    else -> {
                        plugin?.logger?.warning("Unknown condition operator: " + operator)
                        false
                    }
                }
            } catch (e: Exception) {
                false
            }
        }

        return false
    }
}
