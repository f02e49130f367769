// Stand-in for the server's CraftOfflinePlayer: a player who is not online (name from the user cache).
package org.bukkit.craftbukkit;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class CraftOfflinePlayer implements OfflinePlayer {
    private final UUID id;
    private final String name;

    CraftOfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return false; }
    @Override public Player getPlayer() { return null; }
}
