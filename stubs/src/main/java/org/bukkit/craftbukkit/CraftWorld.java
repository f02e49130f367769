// Stand-in for CraftBukkit's CraftWorld: the Bukkit World over the server's Level.
package org.bukkit.craftbukkit;

import net.minecraft.world.level.Level;
import org.bukkit.World;

public class CraftWorld implements World {
    private final String name;
    private final Level handle;

    public CraftWorld(String name) {
        this.name = name;
        this.handle = new Level(name);
    }

    public Level getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }
}
