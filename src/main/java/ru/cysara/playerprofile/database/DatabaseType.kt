package ru.cysara.playerprofile.database

/**
 * Enumeration of supported database types.
 *
 * @property [SQLITE] Local file storage
 * @property [MYSQL] MySQL database
 */
enum class DatabaseType {
    /**
     * Declaration order sets each entry's ordinal, so reordering changes ordinals.
     */
    SQLITE,
    MYSQL
}
