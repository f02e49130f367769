// Stand-in for the Bukkit API's Metadatable: the stand-in keeps no metadata.
package org.bukkit.metadata;

public interface Metadatable {
    boolean hasMetadata(String key);
}
