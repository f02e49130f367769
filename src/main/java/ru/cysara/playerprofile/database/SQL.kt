/*
 * Stores player profiles through Exposed over a Hikari connection pool, using MySQL or a SQLite
 * file in the plugin data folder depending on config. Building the object connects the pool as
 * Exposed's default database, so every later transaction block here runs against it. Missing
 * tables and columns are added only by createTables. PlayersTable rows are keyed by the UUID
 * string, mirror PlayerData fields and store equipment as Base64 text. ReputationTable keeps one
 * vote per voter and target pair, and the resulting counts are copied into PlayerData and
 * PlayersTable. saveAllPlayers saves synchronously and then closes the pool.
 */
package ru.cysara.playerprofile.database

import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import java.io.File
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.jetbrains.exposed.v1.core.and
import org.jetbrains.exposed.v1.core.eq
import org.jetbrains.exposed.v1.core.statements.UpdateBuilder
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.SchemaUtils
import org.jetbrains.exposed.v1.jdbc.deleteWhere
import org.jetbrains.exposed.v1.jdbc.insert
import org.jetbrains.exposed.v1.jdbc.selectAll
import org.jetbrains.exposed.v1.jdbc.transactions.transaction
import org.jetbrains.exposed.v1.jdbc.update
import ru.cysara.playerprofile.PlayerProfile
import ru.cysara.playerprofile.data.PlayerData
import ru.cysara.playerprofile.utils.FoliaScheduler
import ru.cysara.playerprofile.utils.itemStackFromBase64
import ru.cysara.playerprofile.utils.itemStackToBase64

class SQL(private val plugin: PlayerProfile) {

    /**
     * Set once by setupDatabase and kept so that saveAllPlayers can close the pool.
     */
    private var dataSource: HikariDataSource? = null

    init {
        // Runs during construction, so the pool and the Exposed connection exist before any other
        // method is called.
        setupDatabase()
    }

    fun createTables() {
        transaction {
            // Adds only the tables and columns that are missing, so running it on every startup
            // leaves existing rows in place.
            SchemaUtils.createMissingTablesAndColumns(PlayersTable, ReputationTable)
        }
    }

    private fun setupDatabase() {
        val config = plugin.config
        // A missing key or any value other than "mysql", in any letter case, selects SQLite. For
        // example, "MySQL" becomes MYSQL, while "postgres" falls through to the SQLite branch.
        val type = config.getString("database.type", "sqlite")?.uppercase() ?: "SQLITE"

        val hikariConfig = HikariConfig()

        if (type == "MYSQL") {
            val host = config.getString("database.host") ?: "127.0.0.1"
            val port = config.getInt("database.port", 3306)
            val db = config.getString("database.database_name") ?: "playerprofile"

            hikariConfig.jdbcUrl = "jdbc:mysql://$host:$port/$db"
            // The user and password are passed on exactly as read, so they stay null when their
            // keys are absent.
            hikariConfig.username = config.getString("database.user")
            hikariConfig.password = config.getString("database.password")
            hikariConfig.driverClassName = "com.mysql.cj.jdbc.Driver"

            hikariConfig.maximumPoolSize = 10
        } else {
            val dbFile = File(plugin.dataFolder, "players.db")
            hikariConfig.jdbcUrl = "jdbc:sqlite:${dbFile.absolutePath}"
            hikariConfig.driverClassName = "org.sqlite.JDBC"

            // With a single pooled connection, every SQLite transaction runs over that one
            // connection, one after another.
            hikariConfig.maximumPoolSize = 1
        }

        dataSource = HikariDataSource(hikariConfig)

        // Registers this pool as the database used by the transaction blocks below, none of which
        // names a database.
        Database.connect(dataSource!!)
    }

    fun loadPlayer(player: Player): PlayerData? {
        return transaction {
            // Kotlin's singleOrNull gives null both for no row and for more than one row. In
            // either case the method returns null without touching PlayerData.
            val row = PlayersTable.selectAll().where { PlayersTable.uniqueId eq player.uniqueId.toString() }.singleOrNull()

            if (row != null) {
                // The row's values are written into the player's PlayerData, created here if it is
                // absent, and that same object is returned.
                val playerData = PlayerData.getPlayer(player)

                playerData.status = row[PlayersTable.status]
                playerData.theme = row[PlayersTable.theme]
                playerData.isPublicProfile = row[PlayersTable.publicProfile]
                playerData.likes = row[PlayersTable.likes]
                playerData.dislikes = row[PlayersTable.dislikes]

                // The ten columns are decoded in this fixed order, which must match the parameter
                // order of update. fillEquipment writes the same columns, using an empty string
                // for an empty slot.
                playerData.equipment.update(
                    itemStackFromBase64(row[PlayersTable.helmet]),
                    itemStackFromBase64(row[PlayersTable.chestPlate]),
                    itemStackFromBase64(row[PlayersTable.leggings]),
                    itemStackFromBase64(row[PlayersTable.boots]),
                    itemStackFromBase64(row[PlayersTable.mainHand]),
                    itemStackFromBase64(row[PlayersTable.hat]),
                    itemStackFromBase64(row[PlayersTable.backpack]),
                    itemStackFromBase64(row[PlayersTable.offhand]),
                    itemStackFromBase64(row[PlayersTable.balloon]),
                    itemStackFromBase64(row[PlayersTable.spray])
                )

                // This column holds the value that savePlayer writes from itemsSavedSerialized.
                playerData.loadItemsSavedDeserialized(row[PlayersTable.itemsSaved])

                playerData
            } else {
                null
            }
        }
    }
    fun savePlayer(player: Player, async: Boolean) {
        val data = PlayerData.getPlayer(player)

        // Runs on the calling thread before the write is queued, so it finishes before the task
        // reads data.equipment.
        data.equipment.update()

        val saveTask = Runnable {
            transaction {
                // The update-or-insert decision and the write share one transaction.
                val uid = data.uniqueId.toString()
                // any() stops at the first matching row.
                val exists = PlayersTable.selectAll().where { PlayersTable.uniqueId eq uid }.any()

                if (exists) {
                    PlayersTable.update({ PlayersTable.uniqueId eq uid }) {
                        it[playerName] = data.playerName
                        it[status] = data.status
                        // A null theme is stored as "default", so loadPlayer later reads back
                        // "default" and not null.
                        it[theme] = data.theme ?: "default"
                        it[publicProfile] = data.isPublicProfile
                        it[itemsSaved] = data.itemsSavedSerialized
                        it[likes] = data.likes
                        it[dislikes] = data.dislikes
                        fillEquipment(it, data)
                    }
                } else {
                    PlayersTable.insert {
                        it[uniqueId] = uid
                        it[playerName] = data.playerName
                        it[status] = data.status
                        it[theme] = data.theme ?: "default"
                        it[publicProfile] = data.isPublicProfile
                        it[itemsSaved] = data.itemsSavedSerialized
                        it[likes] = data.likes
                        it[dislikes] = data.dislikes
                        fillEquipment(it, data)
                    }
                }
            }
        }

        // When async is false, the write runs on the caller's thread and returns only after the
        // transaction ends. saveAllPlayers relies on this so that every write finishes before it
        // closes the pool.
        if (async) {
            FoliaScheduler.runAsync(plugin, saveTask)
        } else {
            saveTask.run()
        }
    }

    /**
     * UpdateBuilder is the common type of the update and insert statements, so both branches of
     * savePlayer share this code.
     */
    private fun fillEquipment(statement: UpdateBuilder<*>, data: PlayerData) {
        val eq = data.equipment
        statement[PlayersTable.helmet] = eq.helmet?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.chestPlate] = eq.chestPlate?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.leggings] = eq.leggings?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.boots] = eq.boots?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.mainHand] = eq.mainHand?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.hat] = eq.hat?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.backpack] = eq.backpack?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.offhand] = eq.offhand?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.balloon] = eq.balloon?.let { itemStackToBase64(it) } ?: ""
        statement[PlayersTable.spray] = eq.spray?.let { itemStackToBase64(it) } ?: ""
    }
    /**
     * Copies every stored row into the PlayerData cache as offline data. It skips a row whose UUID
     * already has an online cached entry, so a live session is not overwritten. The equipment
     * columns are not read here.
     */
    fun loadPlayersAsync() {
        FoliaScheduler.runAsync(plugin) {
            transaction {
                PlayersTable.selectAll().forEach { row ->
                    val uniqueIdStr = row[PlayersTable.uniqueId]

                    try {
                        val uuid = UUID.fromString(uniqueIdStr)
                        val cachedData = PlayerData.players[uuid]
                        if (cachedData != null && cachedData.isOnline) {
                            return@forEach
                        }
                    } catch (e: Exception) {
                        // Unparsable id: still load the row as an offline player
                    }

                    // When this returns null, the row's other fields are not loaded.
                    val data = PlayerData.addOfflinePlayer(uniqueIdStr, row[PlayersTable.playerName])

                    if (data != null) {
                        // Set explicitly so the entry counts as offline whatever addOfflinePlayer
                        // left in it.
                        data.isOnline = false

                        data.status = row[PlayersTable.status]
                        data.theme = row[PlayersTable.theme]
                        data.isPublicProfile = row[PlayersTable.publicProfile]
                        data.likes = row[PlayersTable.likes]

                        data.dislikes = row[PlayersTable.dislikes]

                        data.loadItemsSavedDeserialized(row[PlayersTable.itemsSaved])
                    }
                }
            }
        }
    }
    /**
     * The same vote twice takes it back, and the opposite vote switches it. A vote for oneself is
     * rejected on the calling thread, with a message and no database work.
     */
    fun processVoteAsync(voter: Player, targetData: PlayerData, isLike: Boolean) {
        val voterId = voter.uniqueId.toString()
        val targetId = targetData.uniqueId.toString()

        if (voterId == targetId) {
            val prefix = plugin.config.getString("messages.prefix") ?: ""

            voter.sendMessage(prefix + "§cВы не можете голосовать за себя!")
            return
        }

        FoliaScheduler.runAsync(plugin) {
            // Locking on targetData means that, within this process, votes for the same target
            // cannot interleave their counter changes and writes.
            synchronized(targetData) { transaction {
                val existingVote = ReputationTable.selectAll()
                    .where { (ReputationTable.voterUuid eq voterId) and (ReputationTable.targetUuid eq targetId) }
                    .singleOrNull()

                // Example: an existing like followed by another like deletes the row and lowers
                // likes by one. An existing like followed by a dislike flips the flag, lowers
                // likes by one and raises dislikes by one. With no existing row, a new row is
                // inserted and the matching count rises by one.
                if (existingVote != null) {
                    val wasLike = existingVote[ReputationTable.isLike]
                    if (wasLike == isLike) {
                        ReputationTable.deleteWhere { ReputationTable.id eq existingVote[ReputationTable.id] }
                        if (wasLike) targetData.likes--
                        else targetData.dislikes--
                    } else {
                        ReputationTable.update({ ReputationTable.id eq existingVote[ReputationTable.id] }) {
                            it[ReputationTable.isLike] = isLike
                        }
                        if (isLike) {
                            targetData.likes++
                            targetData.dislikes--
                        } else {
                            targetData.likes--
                            targetData.dislikes++
                        }
                    }
                } else {
                    ReputationTable.insert {
                        it[ReputationTable.voterUuid] = voterId
                        it[ReputationTable.targetUuid] = targetId
                        it[ReputationTable.isLike] = isLike
                    }
                    if (isLike) targetData.likes++
                    else targetData.dislikes++
                }

                // Clamps both counts at zero, since a decrement can push a count that is already
                // zero below zero.
                if (targetData.likes < 0) targetData.likes = 0
                if (targetData.dislikes < 0) targetData.dislikes = 0

                // Only the two counts are written. If the target has no PlayersTable row, this
                // update changes nothing.
                PlayersTable.update({ PlayersTable.uniqueId eq targetId }) {
                    it[likes] = targetData.likes
                    it[dislikes] = targetData.dislikes
                }
            } }

            // Runs after the transaction has finished and the lock on targetData has been
            // released. It is skipped when placeholderAPI is null.
            plugin.placeholderAPI?.clearVoteCache(voterId, targetId)

            // The menu refresh is handed to FoliaScheduler.run and does not run on the async
            // thread.
            FoliaScheduler.run(plugin) {
                targetData.menu?.update()
            }
        }
    }
    /**
     * Saves each online player synchronously and then closes the pool. After this, transactions
     * have no connection to use.
     */
    fun saveAllPlayers() {
        for (player in Bukkit.getOnlinePlayers()) {
            savePlayer(player, false)
        }

        dataSource?.close()
    }
}
