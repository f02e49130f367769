// Stand-in for CraftBukkit's CraftPlayerProfile: the PlayerProfile the server hands out.
package org.bukkit.craftbukkit.profile;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class CraftPlayerProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private final CraftPlayerTextures textures = new CraftPlayerTextures();

    public CraftPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Either the id or a non-blank name is needed");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public CraftPlayerProfile(PlayerProfile other) {
        this(other.getUniqueId(), other.getName());
        setTextures(other.getTextures());
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // Only the skin URL is carried over, whereas CraftBukkit's profile also copies the cape
        // and skin model.
        this.textures.setSkin(textures == null ? null : textures.getSkin());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftPlayerProfile other && Objects.equals(uniqueId, other.uniqueId)
                && Objects.equals(name, other.name) && Objects.equals(textures.skinText(), other.textures.skinText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures.skinText());
    }

    @Override
    public String toString() {
        return "CraftPlayerProfile[" + uniqueId + ", " + name + ", skin=" + textures.skinText() + "]";
    }
}
