package co.callavan.xplots.core.player;

import co.callavan.xplots.core.text.Message;
import co.callavan.xplots.core.text.Placeholders;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.Plugin;

/// Runs a wait before an action, and cancels it if the entity moves or,
/// when asked, gets hurt.
///
/// The damage listener is registered only while a warmup that cancels on damage is running.
///
/// Each warmup runs on the entity's own scheduler, checking position four times a second
/// and updating the countdown once a second.
public final class Warmups {
	/// Why a pending action was called off, for the message that says so.
	public enum Cancel {
		/// The entity moved more than a fixed tolerance.
		MOVED,
		/// The entity took damage.
		DAMAGED,
		/// Replaced by a newer start.
		REPLACED,
		/// Cancelled on request.
		CANCELLED,
		/// The entity's task was retired or could not be scheduled.
		GONE
	}

	/// Squared distance from the start an entity may move before the wait breaks.
	static final double MOVED = 0.25;

	/// Check position four times a second, count down once a second.
	static final int CHECKS = 4;

	/// A pending action. Plain data: build it once and reuse it.
	///
	/// @param then runs after the wait, on the entity's scheduler
	/// @param cancelled runs when it is called off, however that happened
	public record Warmup<E extends Entity>(int seconds, Consumer<? super E> then,
											BiConsumer<? super E, Cancel> cancelled,
											Message countdown, boolean cancelOnDamage) {
		public static <E extends Entity> Warmup<E> of(int seconds, Consumer<? super E> then) {
			return new Warmup<>(seconds, then, (e, c) -> {
			}, Message.empty(), false);
		}

		public Warmup<E> onCancel(BiConsumer<? super E, Cancel> cancelled) {
			return new Warmup<>(seconds, then, cancelled, countdown, cancelOnDamage);
		}

		/// Shown in the action bar, once a second, with <seconds> left.
		public Warmup<E> countdown(Message countdown) {
			return new Warmup<>(seconds, then, this.cancelled, countdown, cancelOnDamage);
		}

		/// Cancel if the entity takes damage.
		public Warmup<E> cancelOnDamage(boolean cancel) {
			return new Warmup<>(seconds, then, cancelled, countdown, cancel);
		}
	}

	private final Plugin plugin;
	private final Map<UUID, Running<?>> running = new ConcurrentHashMap<>();
	private final Listener damage = new Listener() {
	};
	private int damageWatched;

	public Warmups(Plugin plugin) {
		this.plugin = plugin;
	}

	public <E extends Entity> void start(E entity, Warmup<E> warmup) {
		// A start always replaces the entity's earlier warmup first. The earlier warmup's cancel
		// callback fires with REPLACED, even when the new warmup runs at once.
		Running<?> prior = running.get(entity.getUniqueId());
		if (prior != null) prior.stop(Cancel.REPLACED);

		// Zero or negative seconds run the action straight away on the caller's thread. No task is
		// scheduled, nothing is added to the map and no damage listener is registered.
		if (warmup.seconds() <= 0) {
			warmup.then().accept(entity);
			return;
		}

		// Four checks per second. For example, 3 seconds gives 12 checks, one every 5 ticks.
		Running<E> run = new Running<>(entity, warmup, entity.getLocation(),
				warmup.seconds() * CHECKS);
		// The run is in the map before the task exists. A stop in the meantime ends it through the
		// map, and the check below then cancels the late task.
		running.put(entity.getUniqueId(), run);
		if (warmup.cancelOnDamage()) watchDamage(true);
		run.show(warmup.seconds());

		// A delay and period of 5 ticks give four checks a second at 20 ticks per second. A
		// retired entity stops with GONE.
		ScheduledTask task = entity.getScheduler().runAtFixedRate(plugin, t -> run.check(), //
				() -> run.stop(Cancel.GONE), 5, 5);
		// A null task means the entity could not be scheduled. end() skips the cancel because
		// run.task is still null.
		if (task == null) run.stop(Cancel.GONE);
		else {
			run.task = task;
			// The run may have ended before its task was stored, and end() would not have seen
			// that task. Cancel it here so it never checks.
			if (running.get(entity.getUniqueId()) != run) task.cancel();
		}
	}

	/// Does this entity have something waiting?
	public boolean waiting(UUID id) {
		return running.containsKey(id);
	}

	public void cancel(UUID id) {
		Running<?> run = running.get(id);
		if (run != null) run.stop(Cancel.CANCELLED);
	}

	/// Clear everyone without firing any callbacks.
	public void clear() {
		// This loops over a snapshot because end() removes entries from the map.
		for (var run : List.copyOf(running.values())) run.end();
	}

	/// Whether the damage listener is registered.
	public synchronized boolean listening() {
		return damageWatched > 0;
	}

	/**
	 * This is a reference count of warmups that cancel on damage. It registers on the first and
	 * unregisters when the count returns to zero, and it is synchronized because entity schedulers
	 * may run on different threads.
	 */
	private synchronized void watchDamage(boolean on) {
		damageWatched += on ? 1 : -1;
		// With MONITOR and ignoreCancelled set, damage that another listener cancelled does not
		// break a warmup.
		if (on && damageWatched == 1) Bukkit.getPluginManager().registerEvent(EntityDamageEvent.class, damage,
				EventPriority.MONITOR, (l, e) -> damaged(e), plugin, true);
		else if (!on && damageWatched == 0) HandlerList.unregisterAll(damage);
	}

	private void damaged(Event event) {
		if (!(event instanceof EntityDamageEvent damage)) return;
		Running<?> run = running.get(damage.getEntity().getUniqueId());
		// The listener sees every entity's damage. Only warmups that asked for it are stopped.
		if (run != null && run.warmup.cancelOnDamage()) run.stop(Cancel.DAMAGED);
	}

	/// One entity waiting.
	private final class Running<E extends Entity> {
		final E entity;
		final Warmup<E> warmup;
		final Location start;
		int checks;
		volatile ScheduledTask task;

		Running(E entity, Warmup<E> warmup, Location start, int checks) {
			this.entity = entity;
			this.warmup = warmup;
			this.start = start;
			this.checks = checks;
		}

		void check() {
			Location now = entity.getLocation();
			// Changing world counts as moving, and Bukkit's distanceSquared is only used within
			// one world. 0.25 squared is half a block.
			if (now.getWorld() != start.getWorld() || now.distanceSquared(start) > MOVED) {
				stop(Cancel.MOVED);
				return;
			}
			// With 3 seconds, start shows 3, 8 checks left shows 2, 4 left shows 1, and 0 runs the
			// action.
			if (--checks <= 0) {
				// end() succeeds only once, so a run that is stopped and finished at the same
				// moment fires exactly one callback.
				if (end()) warmup.then().accept(entity);
			} else if (checks % CHECKS == 0) show(checks / CHECKS);
		}

		void show(int seconds) {
			if (!warmup.countdown().isEmpty()) entity.sendActionBar(
					warmup.countdown().render(Placeholders.text("seconds", seconds)));
		}

		void stop(Cancel why) {
			if (end()) warmup.cancelled().accept(entity, why);
		}

		/// Stop and fire nothing. True only the first time.
		boolean end() {
			// remove(key, this) leaves a newer warmup for the same entity untouched. This is also
			// what makes end() idempotent.
			if (!running.remove(entity.getUniqueId(), this)) return false;
			ScheduledTask t = task;
			if (t != null) t.cancel();
			// Balances the watchDamage(true) in start.
			if (warmup.cancelOnDamage()) watchDamage(false);
			// Clears the countdown from the action bar.
			if (!warmup.countdown().isEmpty()) entity.sendActionBar(Component.empty());
			return true;
		}
	}
}
