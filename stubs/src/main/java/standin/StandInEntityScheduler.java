// Stand-in for the Paper server: an entity's scheduler, on the server thread while the entity exists.
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class StandInEntityScheduler implements EntityScheduler {

    private final BooleanSupplier exists;

    /** @param exists whether the entity is still in the world (a player who quit is not) */
    public StandInEntityScheduler(BooleanSupplier exists) {
        this.exists = exists;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        if (!exists.getAsBoolean()) {
            return null;
        }
        return ((StandInScheduler) Bukkit.getScheduler()).submit(plugin, self -> {
            if (exists.getAsBoolean()) {
                task.accept(self);
            } else {
                self.cancel();
                if (retired != null) {
                    retired.run();
                }
            }
        }, initialDelayTicks, Math.max(1, periodTicks));
    }
}
