// Stand-in for the Paper API: a task on an entity's scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();
}
