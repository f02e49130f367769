// Stand-in for CraftBukkit's CraftPlayerTextures: the skin URL held by a CraftPlayerProfile.
package org.bukkit.craftbukkit.profile;

import java.net.URL;

import org.bukkit.profile.PlayerTextures;

public final class CraftPlayerTextures implements PlayerTextures {
    private URL skin;

    @Override
    public URL getSkin() {
        return skin;
    }

    @Override
    public void setSkin(URL skinUrl) {
        this.skin = skinUrl;
    }

    String skinText() {
        return skin == null ? null : skin.toExternalForm();
    }
}
