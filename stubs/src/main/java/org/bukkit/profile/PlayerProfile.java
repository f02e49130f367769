// Stand-in for the Bukkit API's PlayerProfile: a player's id, name and skin textures.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);
}
