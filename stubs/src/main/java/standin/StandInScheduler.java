// Stand-in for the Paper server: the scheduler, run a tick at a time by the server thread.
package standin;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    /** Tasks handed in since the last tick, from any thread. */
    private final Queue<Task> incoming = new ConcurrentLinkedQueue<>();
    /** Tasks waiting for their tick; only the server thread touches it. */
    private final List<Task> waiting = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long now;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** Runs one tick: every task whose time has come, in the order they were due. */
    public void tick() {
        // Time moves only when this method is called, not on a clock as on a running Paper server,
        // so a task due in 20 ticks waits for 20 calls.
        now++;
        for (Task task; (task = incoming.poll()) != null; ) {
            waiting.add(task);
        }
        waiting.sort(Comparator.comparingLong((Task task) -> task.due).thenComparingInt(task -> task.id));
        List<Task> due = new ArrayList<>();
        waiting.removeIf(task -> (task.due <= now || task.cancelled) && due.add(task));
        for (Task task : due) {
            if (!task.cancelled) {
                task.run();
            }
            if (task.period > 0 && !task.cancelled) {
                task.due = now + task.period;
                waiting.add(task);
            } else {
                tasks.remove(task.id);
            }
        }
    }

    /** Schedules a task on the server thread; period 0 runs it once. */
    Task submit(Plugin plugin, Consumer<Task> body, long delay, long period) {
        Task task = new Task(ids.incrementAndGet(), plugin, body, period);
        task.due = now + Math.max(1, delay);
        tasks.put(task.id, task);
        incoming.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return submit(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return submit(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(ids.incrementAndGet(), plugin, t -> runnable.run(), 0);
        tasks.put(task.id, task);
        async.execute(() -> {
            if (!task.cancelled) {
                task.run();
            }
            tasks.remove(task.id);
        });
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    /** A task of either scheduler: Bukkit's, or an entity's (Paper). */
    final class Task implements BukkitTask, ScheduledTask {

        final int id;
        final Plugin plugin;
        final Consumer<Task> body;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(int id, Plugin plugin, Consumer<Task> body, long period) {
            this.id = id;
            this.plugin = plugin;
            this.body = body;
            this.period = period;
        }

        void run() {
            try {
                body.accept(this);
            } catch (Throwable throwable) {
                server.warn("Task #" + id + " for " + plugin + " generated an exception", throwable);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
        }
    }
}
