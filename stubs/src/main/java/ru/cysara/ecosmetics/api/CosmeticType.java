// Stand-in for ECosmetics' CosmeticType: kinds of cosmetics (with their standin.yml cosmetics key).
package ru.cysara.ecosmetics.api;

public enum CosmeticType {
    HAT("HAT"),
    WALKING_STICK("WALKING_STICK"),
    BAG("BACKPACK"),
    BALLOON("BALLOON"),
    SPRAY("SPRAY");

    private final String standInKey;

    CosmeticType(String standInKey) {
        this.standInKey = standInKey;
    }

    String standInKey() {
        return standInKey;
    }
}
