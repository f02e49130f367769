// Stand-in for the server's Level: a world as the server internals see it (only its name here).
package net.minecraft.world.level;

public class Level {
    private final String name;

    public Level(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Level{" + name + "}";
    }
}
