package co.callavan.xplots.reset;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.IntSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs long jobs a piece at a time, giving them a limited number of
 * milliseconds each tick.
 */
public final class Ticker {
    private final Plugin plugin;

    private final Logger logger;

    private final IntSupplier msPerTick;

    /** Jobs waiting to be run, in order. */
    private final Deque<Job> jobs = new ArrayDeque<>();

    /** The repeating task, or null while there are no jobs. */
    private BukkitTask task;

    /**
     * A job that is run a step at a time.
     */
    public interface Job {
        /**
         * Does as much of the job as fits before the deadline.
         * @param deadline {@link System#nanoTime()} value to stop at
         * @return whether the job has been completed
         */
        boolean step(long deadline);

        /** Called when the ticker stops before the job is done. */
        default void abandon() {}
    }

    /**
     * A creation for Ticker.
     * @param plugin the plugin to schedule the task for
     * @param msPerTick how many milliseconds per tick jobs may use
     */
    public Ticker(Plugin plugin, IntSupplier msPerTick) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.msPerTick = msPerTick;
    }

    /**
     * Queues the job, starting the repeating task if it isn't running.
     * @param job the job to run
     */
    public void add(Job job) {
        jobs.add(job);
        if (task == null) {
            // The task first runs on the next tick, then on every tick after.
            task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1, 1);
        }
    }

    /**
     * Whether there are no jobs queued.
     * @return true if no jobs are waiting
     */
    public boolean isIdle() {
        return jobs.isEmpty();
    }

    /**
     * Runs queued jobs until this tick's time budget is used up.
     */
    private void tick() {
        // The budget is read on every tick, so changes take effect at once. For example, 5 ms
        // gives 5,000,000 ns.
        long deadline = System.nanoTime() + msPerTick.getAsInt() * 1_000_000L;

        // Jobs run strictly in order. One that returns false holds back all jobs behind it until
        // the next tick.
        while (!jobs.isEmpty() && System.nanoTime() < deadline) {
            Job job = jobs.peek();
            boolean done;
            try {
                done = job.step(deadline);
            } catch (RuntimeException e) {
                // a failing job is logged and dropped so the others can go on
                logger.log(Level.SEVERE, "A plot job failed, and was stopped", e);
                // A failed job is removed without abandon being called.
                done = true;
            }

            if (!done) {
                break; // the job goes on next tick
            }

            jobs.poll();
        }

        // The task stops once the queue empties. add starts a new one.
        if (jobs.isEmpty()) {
            task.cancel();
            task = null;
        }
    }

    /** Stops the task and abandons every queued job. */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        // Each job is abandoned before the queue is cleared. A Restore may finish its plot here.
        jobs.forEach(Job::abandon);
        jobs.clear();
    }
}
