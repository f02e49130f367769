// Stand-in for CraftBukkit's CraftMetaSkull: the SkullMeta of a player head; its owner lives in the field "profile".
package org.bukkit.craftbukkit.inventory;

import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.profile.CraftPlayerProfile;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private PlayerProfile profile;

    @Override
    public OfflinePlayer getOwningPlayer() {
        // Here a profile lacking either its name or its id yields null, whereas CraftBukkit falls
        // back to looking the player up by name when only the name is set.
        if (profile == null || profile.getName() == null || profile.getUniqueId() == null) {
            return null;
        }
        return Bukkit.getOfflinePlayer(profile.getUniqueId());
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new CraftPlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : new CraftPlayerProfile(profile);
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : new CraftPlayerProfile(profile);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    public CraftMetaSkull clone() {
        CraftMetaSkull copy = (CraftMetaSkull) super.clone();
        copy.profile = profile == null ? null : new CraftPlayerProfile(profile);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        map.put("meta-type", "SKULL");
        if (profile != null) {
            Map<String, Object> owner = new LinkedHashMap<>();
            if (profile.getUniqueId() != null) {
                owner.put("uuid", profile.getUniqueId().toString());
            }
            if (profile.getName() != null) {
                owner.put("name", profile.getName());
            }
            URL skin = profile.getTextures().getSkin();
            if (skin != null) {
                owner.put("skin", skin.toExternalForm());
            }
            map.put("skull-owner", owner);
        }
        return map;
    }

    @Override
    void read(Map<?, ?> map) {
        super.read(map);
        if (map.get("skull-owner") instanceof Map<?, ?> owner) {
            Object uuid = owner.get("uuid");
            profile = new CraftPlayerProfile(uuid == null ? null : UUID.fromString(uuid.toString()),
                    (String) owner.get("name"));
            if (owner.get("skin") != null) {
                try {
                    profile.getTextures().setSkin(URI.create(owner.get("skin").toString()).toURL());
                } catch (java.net.MalformedURLException | IllegalArgumentException e) {
                    throw new IllegalArgumentException("Bad skin URL in serialized item", e);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(profile, ((CraftMetaSkull) o).profile);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(profile);
    }
}
