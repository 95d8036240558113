// Stand-in for the Paper API: tasks that follow one entity and stop when it is gone.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {

    /**
     * Runs the task after the delay and then every period ticks while the entity exists; once it is
     * gone, runs retired instead and stops. Null when the entity is already gone.
     */
    ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                 long initialDelayTicks, long periodTicks);
}
