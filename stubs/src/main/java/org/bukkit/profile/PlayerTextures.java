// Stand-in for the Bukkit API's PlayerTextures: the skin URL of a profile.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
