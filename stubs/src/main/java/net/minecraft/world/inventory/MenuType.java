// Stand-in for the server's MenuType: which kind of screen a menu is (only the anvil is used).
package net.minecraft.world.inventory;

public final class MenuType {
    public static final MenuType ANVIL = new MenuType("ANVIL");

    private final String name;

    private MenuType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
