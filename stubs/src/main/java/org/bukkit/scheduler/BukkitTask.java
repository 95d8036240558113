// Stand-in for the Bukkit API: a task the scheduler holds.
package org.bukkit.scheduler;

public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
