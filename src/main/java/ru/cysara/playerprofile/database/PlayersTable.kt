package ru.cysara.playerprofile.database

import org.jetbrains.exposed.v1.core.Table

/**
 * Main table storing player data.
 *
 * @property [id] Auto-incrementing primary key
 * @property [uniqueId] Player's UUID
 * @property [playerName] Player's name
 * @property [helmet] Equipped helmet
 * @property [chestPlate] Equipped chest plate
 * @property [leggings] Equipped leggings
 * @property [boots] Equipped boots
 * @property [hat] Currently equipped hat
 * @property [backpack] Currently equipped backpack
 * @property [offhand] Currently equipped offhand item
 * @property [mainHand] Currently equipped main hand item
 * @property [balloon] Currently equipped balloon
 * @property [spray] Currently equipped spray
 * @property [status] Player's custom status
 * @property [publicProfile] Whether the profile is public (true) or private (false)
 * @property [itemsSaved] Saved items
 * @property [theme] Player's chosen theme, "default" by default
 * @property [likes] Count of likes received
 * @property [dislikes] Count of dislikes received
 */
object PlayersTable : Table("players") {
    val id = integer("id").autoIncrement()

    /**
     * The unique index keeps one row per player UUID, so a second insert with the same value
     * fails.
     */
    val uniqueId = varchar("UniqueId", 255).uniqueIndex()

    /**
     * Every column from here is nullable or defaulted, so a row can be inserted with only the
     * UUID. Unset columns stay NULL.
     */
    val playerName = varchar("PlayerName", 255).nullable()
    val helmet = text("Helmet").nullable()
    val chestPlate = text("ChestPlate").nullable()
    val leggings = text("Leggings").nullable()
    val boots = text("Boots").nullable()
    val hat = text("Hat").nullable()
    val backpack = text("Backpack").nullable()
    val offhand = text("Offhand").nullable()
    val mainHand = text("MainHand").nullable()

    val balloon = text("Balloon").nullable()
    val spray = text("Spray").nullable()

    val status = varchar("Status", 255).nullable()
    /**
     * New rows are public unless a value is given on insert.
     */
    val publicProfile = bool("PublicProfile").default(true)
    val itemsSaved = text("ItemsSaved").nullable()
    val theme = varchar("Theme", 255).default("default")

    /**
     * Counters start at zero. The schema does not link them to the rows in the reputation table.
     */
    val likes = integer("Likes").default(0)
    val dislikes = integer("Dislikes").default(0)

    override val primaryKey = PrimaryKey(id)
}
