package co.callavan.xplots.setup;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Actions waiting for a confirmation, one per key. An action that is not
 * confirmed in time is dismissed.
 */
public final class Pending {
  /** Two minutes. */
  private static final long LAPSE_TICKS = 20L * 60 * 2;

  /** A pending action and what confirming it does. */
  public interface Action {
    void confirm();

    /** Called whenever the action leaves the queue, confirmed or not. */
    default void dismiss() {}
  }

  private final Plugin plugin;
  private final Map<String, Action> actions = new HashMap<>();
  private final Map<String, BukkitTask> lapses = new HashMap<>();

  public Pending(Plugin plugin) {
    this.plugin = plugin;
  }

  /** Queue {@code action} for {@code who}. Queuing again replaces the last. */
  public void put(String who, Action action) {
    // Dismisses any earlier action for this key and stops its timer.
    cancel(who);
    actions.put(who, action);
    // Lapses after 2400 ticks, two minutes at 20 ticks a second. A lapsed action is dismissed,
    // never confirmed.
    lapses.put(who, Bukkit.getScheduler().runTaskLater(plugin, () -> cancel(who), LAPSE_TICKS));
  }

  /** Whether {@code who} had a pending action; if so, it is confirmed. */
  public boolean confirm(String who) {
    Action action = take(who);
    if (action == null) {
      return false;
    }
    // By now the action is out of both maps, so confirm() may queue a new action for the same key.
    action.dismiss();
    action.confirm();
    return true;
  }

  /** Whether {@code who} had a pending action; if so, it is discarded. */
  public boolean cancel(String who) {
    Action action = take(who);
    if (action == null) {
      return false;
    }
    action.dismiss();
    return true;
  }

  private Action take(String who) {
    BukkitTask lapse = lapses.remove(who);
    if (lapse != null) {
      lapse.cancel();
    }
    return actions.remove(who);
  }

  /** Discard every pending action. */
  public void clear() {
    // Iterates a copy because cancel removes entries from actions.
    for (String who : Map.copyOf(actions).keySet()) {
      cancel(who);
    }
  }
}
