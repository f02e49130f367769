package ru.cysara.playerprofile.inventories

/**
 * Определяет, кто может ВЫПОЛНИТЬ действие
 */
enum class ActionExecutorType {
    /**
     * The viewer and the owner can be different players, since a menu keeps them separately.
     */
    VIEWER,  // Только зритель (кто открыл меню)
    OWNER,   // Только владелец (чей это профиль)
    BOTH     // И зритель, и владелец
}
