// Stand-in for Folia's RegionScheduler.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * Folia's RegionScheduler also has run, delayed and repeating methods; this stub has only execute.
 */
public interface RegionScheduler {
    void execute(Plugin plugin, Location location, Runnable run);
}
