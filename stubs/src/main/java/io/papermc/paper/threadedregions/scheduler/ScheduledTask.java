// Stand-in for Folia's ScheduledTask.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface ScheduledTask {
    Plugin getOwningPlugin();

    /**
     * Returns nothing here, while Folia's cancel returns a CancelledState.
     */
    void cancel();

    boolean isCancelled();
}
