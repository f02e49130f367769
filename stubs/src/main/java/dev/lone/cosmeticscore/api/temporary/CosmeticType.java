// Stand-in for CosmeticsCore's CosmeticType: kinds of cosmetics (with their standin.yml cosmetics key).
package dev.lone.cosmeticscore.api.temporary;

public enum CosmeticType {
    HAT("HAT"),
    BODY_ITEM("BACKPACK"),
    BALLOON("BALLOON");

    private final String standInKey;

    CosmeticType(String standInKey) {
        this.standInKey = standInKey;
    }

    String standInKey() {
        return standInKey;
    }
}
