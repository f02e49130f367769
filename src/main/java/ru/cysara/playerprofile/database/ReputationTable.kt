package ru.cysara.playerprofile.database

import org.jetbrains.exposed.v1.core.Table

/**
 * Table of individual player votes.
 *
 * @property [id] Auto-incrementing primary key
 * @property [voterUuid] UUID of the player casting the vote
 * @property [targetUuid] UUID of the player receiving the vote
 * @property [isLike] True for like, false for dislike
 */
object ReputationTable : Table("reputation") {
    val id = integer("id").autoIncrement()

    /**
     * These are plain strings of the same width as PlayersTable.uniqueId, and no foreign key links
     * the two tables.
     */
    val voterUuid = varchar("VoterUuid", 255)
    val targetUuid = varchar("TargetUuid", 255)

    val isLike = bool("IsLike")

    override val primaryKey = PrimaryKey(id)

    init {
        // One vote per voter and target
        uniqueIndex("uk_voter_target", voterUuid, targetUuid)
    }
}
