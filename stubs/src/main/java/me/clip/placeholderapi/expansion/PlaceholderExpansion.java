// Stand-in for PlaceholderAPI's PlaceholderExpansion: an expansion answering %identifier_params%.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.OtherPlugins;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /**
     * Returns null; PlaceholderAPI's default passes the request on to onPlaceholderRequest.
     */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        if (!OtherPlugins.installed("PlaceholderAPI") || !canRegister() || getIdentifier() == null) {
            return false;
        }
        OtherPlugins.registerExpansion(this);
        return true;
    }
}
