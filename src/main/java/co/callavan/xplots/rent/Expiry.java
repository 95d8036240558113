package co.callavan.xplots.rent;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Plot;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Wakes up when something is due instead of polling: the reminder times and the expiries.
 * It parks on the soonest time that matters, fires, then works out the next.
 */
public final class Expiry {

    /**
     * 1,200,000 ms is 20 minutes, which is 24,000 ticks at 50 ms a tick, so the timer re-checks
     * the leases at least that often.
     */
    private static final long LONGEST_WAIT = 1_200_000L;

    private final XPlots plugin;
    private BukkitTask task;
    private long due = Long.MAX_VALUE;
    /**
     * While the sweep runs, a single expiring lease must not unschedule the whole pass.
     */
    private boolean firing;

    public Expiry(XPlots plugin) {
        this.plugin = plugin;
    }

    /**
     * Re-decides the next fire time from the leases as they stand now.
     */
    public void reschedule() {
        // Each expire() inside the sweep ends in saved(), which calls back here. fire()
        // reschedules once after the whole sweep instead.
        if (firing) {
            return;
        }
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (Plot plot : plugin.plots().rented()) {
            Lease lease = plot.lease();
            // A lease already past its expiry still counts. The delay is then clamped to one tick,
            // so it is swept almost at once.
            next = Math.min(next, lease.expires());
            long warnDay = lease.expires() - 86_400_000L;
            long warnHour = lease.expires() - 3_600_000L;
            // A warned() level below 1 means the day warning is still owed, and below 2 the hour
            // warning. Warning times already in the past are not waited for.
            if (lease.warned() < 1 && warnDay > now) {
                next = Math.min(next, warnDay);
            }
            if (lease.warned() < 2 && warnHour > now) {
                next = Math.min(next, warnHour);
            }
        }
        // With no rented plots there is nothing to wait for, so no task is kept.
        if (next == Long.MAX_VALUE) {
            stop();
            return;
        }
        // Never wait longer than LONGEST_WAIT in one go.
        next = Math.min(next, now + LONGEST_WAIT);
        // The same fire time with a live task keeps that task. Every save reschedules, and this
        // avoids cancelling and re-creating the task each time.
        if (task != null && next == due) {
            return;
        }
        stop();
        due = next;
        // Milliseconds are rounded up to whole ticks, with a minimum of 1. For example, 120 ms
        // gives (120 + 49) / 50 = 3 ticks, and a time already past gives 1.
        long ticks = Math.max(1, (next - now + 49) / 50);
        task = Bukkit.getScheduler().runTaskLater(plugin, this::fire, ticks);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        due = Long.MAX_VALUE;
    }

    /**
     * Expires lapsed leases and warns online owners, then schedules the next run.
     */
    public void fire() {
        // This task has run, so it is cleared first. The reschedule() at the end can then never
        // take the early return for an unchanged fire time.
        task = null;
        due = Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        firing = true;
        try {
            sweep(now);
        } finally {
            firing = false;
        }
        reschedule();
    }

    private void sweep(long now) {
        for (Plot plot : plugin.plots().rented()) {
            Lease lease = plot.lease();
            if (lease == null) {
                continue;
            }
            // A lease expiring at exactly now is expired, not warned.
            if (lease.expires() <= now) {
                plugin.rentals().expire(plot);
            } else {
                // Only online owners are warned here; offline owners are warned in joined().
                Player owner = Bukkit.getPlayer(lease.owner());
                if (owner != null) {
                    warn(owner, plot, now);
                }
            }
        }
    }

    /**
     * Refreshes the owner's stored name and warns them about plots about to lapse.
     */
    public void joined(Player player) {
        long now = System.currentTimeMillis();
        // The loop iterates a snapshot, so changes to the owned collection during the loop don't
        // disturb it.
        for (Plot plot : List.copyOf(plugin.plots().owned(player.getUniqueId()))) {
            Lease lease = plot.lease();
            if (!lease.ownerName().equals(player.getName())) {
                lease.ownerName(player.getName());
                plugin.rentals().saved(plot);
            }
            warn(player, plot, now);
        }
    }

    private void warn(Player player, Plot plot, long now) {
        Lease lease = plot.lease();
        int level = Lease.warningFor(lease.remaining(now));
        // The warned level only ever rises and is stored, so each warning is sent once, even
        // across restarts.
        if (level > lease.warned()) {
            lease.warned(level);
            plugin.store().saveLease(plot);
            plugin.config().messages().expiresSoon().send(player,
                Placeholders.text("plot", plot.id()),
                Placeholders.text("time", Info.time(lease.remaining(now))));
        }
    }
}
