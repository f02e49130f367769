package ru.cysara.playerprofile.inventories

/**
 * Defines slot types for special functionalities.
 */
enum class SlotType {
    /** Standard item slot. */
    DEFAULT,
    /** Display of the player's equipped Helmet. */
    HELMET,
    /** Display of the player's equipped Chestplate. */
    CHEST_PLATE,
    /** Display of the player's equipped Leggings. */
    LEGGINGS,
    /** Display of the player's equipped Boots. */
    BOOTS,
    /** Slot for hats and accessories. */
    HAT,
    /** Slot for backpacks. */
    BACKPACK,
    /** Display of the player's item currently held in the Main Hand. */
    MAIN_HAND,
    /** Display of the player's item currently held in the Off Hand. */
    OFF_HAND,
    /** Slot for balloons. */
    BALLOON,
    /** Slot for sprays. */
    SPRAY,
    /** Slot for walking sticks. */
    WALKING_STICK,
    /** Slot for status editing. */
    STATUS,
    /** Accept button in the status editing menu. */
    CHANGE_STATUS_ACCEPT,
    /** Cancel button in the status editing menu. */
    CHANGE_STATUS_CANCEL,
    /** Slot that allows players to drag and drop items into it. */
    DRAG_AND_DROP,
    /** Slot for saved items. */
    SAVED_ITEM,
    /** Slot with custom states. */
    CUSTOM_STATE
}
