/*
 * Opens the plot database once, builds the shared plot services from what it loads, and then
 * registers listeners, timers, placeholders, commands and permissions through the setup callback.
 * The started flag keeps start to a single run, so storage settings are read only on the first
 * setup. If the database fails, store stays null, so setup registers nothing and shutdown does
 * nothing. The service accessors return null until start succeeds. Protection is switched on only
 * while at least one plot exists.
 */
package co.callavan.xplots;

import co.callavan.xplots.command.AdminCommands;
import co.callavan.xplots.command.PlotsCommand;
import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.Module;
import co.callavan.xplots.core.Setup;
import co.callavan.xplots.core.XenaPlugin;
import co.callavan.xplots.core.config.ConfigSpec;
import co.callavan.xplots.core.db.DatabaseException;
import co.callavan.xplots.core.text.Message;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.hook.PlotPlaceholders;
import co.callavan.xplots.hook.Regions;
import co.callavan.xplots.menu.MenuListener;
import co.callavan.xplots.menu.Menus;
import co.callavan.xplots.model.Plots;
import co.callavan.xplots.play.PlayListener;
import co.callavan.xplots.play.Teleports;
import co.callavan.xplots.protect.Protection;
import co.callavan.xplots.rent.Expiry;
import co.callavan.xplots.rent.Rentals;
import co.callavan.xplots.rent.Wallets;
import co.callavan.xplots.reset.Resets;
import co.callavan.xplots.reset.Ticker;
import co.callavan.xplots.setup.Builder;
import co.callavan.xplots.setup.Pending;
import co.callavan.xplots.setup.Selections;
import co.callavan.xplots.sign.Signs;
import co.callavan.xplots.storage.Store;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.scheduler.BukkitTask;

public class XPlots extends XenaPlugin<XPConfig> {

	public static final String USE = "xplots.use";

	/**
	 * Template whose <text> slot is filled by staffMessage.
	 */
	private static final Message STAFF = Message.of("<prefix><text>");

	private boolean started;

	private Store store;
	private Plots plots;
	private Ticker ticker;
	private Resets resets;
	private Wallets wallet;
	private Signs signs;
	private Rentals rentals;
	private Expiry expiry;
	private Selections selections;
	private Pending pending;
	private Builder builder;
	private Menus menus;
	private Teleports teleports;
	private Regions regions;
	private Protection protection;
	/**
	 * Tracks whether protection is currently enabled, so enable and disable are called only on a
	 * change.
	 */
	private boolean protecting;

	@Override
	protected ConfigSpec<XPConfig> configSpec() {
		return XPConfig.SPEC;
	}

	@Override
	protected int bStatsId() {
		return 35419;
	}

	@Override
	protected void setup(Setup setup, XPConfig config) {
		// Later setup calls skip start and reuse the store and services built here.
		if (!started) {
			started = true;
			start(config);
		}
		// A null store means start failed; nothing is registered, so no module or command reaches
		// the unbuilt services.
		if (store == null) {
			return;
		}
		setup.module("play", () -> new PlayListener(this));
		setup.module("menus", () -> new MenuListener(this));
		setup.module("timers", Timers::new);
		// Checked at setup time, so the placeholder module exists only if PlaceholderAPI is
		// already enabled.
		if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			setup.module("placeholders", PlaceholderModule::new);
		}
		setup.command(PlotsCommand.spec(this));
		AdminCommands.specs(this).forEach(setup::subcommand);
		setup.permission("xplots.bypass", PermissionDefault.OP);
		setup.permission("xplots.warmup.bypass", PermissionDefault.OP);
	}

	private void start(XPConfig config) {
		try {
			store = Store.open(config.storage(), getDataFolder().toPath(), getLogger());
			plots = store.load();
		} catch (DatabaseException exception) {
			getLogger().severe(exception.getMessage());
			getLogger()
				.severe("xPlots can't run without its database. "
					+ "Fix storage in config.yml and restart.");
			// Open can succeed and load then throw, leaving an open store; close it, waiting up to
			// one second, before dropping it.
			if (store != null) {
				store.close(1L, TimeUnit.SECONDS);
			}
			store = null;
			return;
		}

		// The lambda calls config() each time rather than using the parameter, so the current
		// reset speed is read on every use.
		ticker = new Ticker(this, () -> config().resetMsPerTick());
		resets = new Resets(this, store, ticker);
		wallet = new Wallets(this::config);
		signs = new Signs(plots, this::config, wallet);
		rentals = new Rentals(this);
		expiry = new Expiry(this);
		selections = new Selections(this);
		pending = new Pending(this);
		// Depends on the loaded plots, so it must come after store.load.
		builder = new Builder(this, Store.maxFieldId(plots));
		menus = new Menus(this);
		teleports = new Teleports(this);
		regions = Regions.find(getLogger());
		protection = new Protection(this);
		// Needs protection already built; enables it if the loaded data holds any plot.
		protectionChanged();

		// For two fields holding 3 and 4 plots, this logs "Loaded 2 fields with 7 plots".
		int sum = plots.fields().stream().mapToInt(field -> field.plots().size()).sum();
		getLogger()
			.info("Loaded " + plots.fields().size() + " fields with " + sum + " plots from "
				+ store.description() + ".");

		// Only logs a notice; startup still continues without Vault.
		if (
			config.currency().type() == XPConfig.Currency.Type.VAULT
				&& !Bukkit.getPluginManager().isPluginEnabled("Vault")
		) {
			getLogger()
				.info("Rent is set to be paid through Vault, which isn't installed. Plots can't be"
					+ " rented until it is, or until currency.type is item.");
		}
	}

	/// Turn protection on or off to match whether any plots exist to protect.
	public void protectionChanged() {
		boolean hasPlots = !plots.isEmpty();
		// Acts only on a change: enables when the first plot appears and disables when the last
		// one goes, so callers should run this after adding or removing plots.
		if (hasPlots && !protecting) {
			protection.enable();
		} else if (!hasPlots && protecting) {
			protection.disable();
		}
		protecting = hasPlots;
	}

	private final class Timers implements Module {

		private BukkitTask refresh;

		@Override
		public void enable() {
			// Runs on the main thread, first after 20 ticks and then every 1,200 ticks, which is
			// about one second and one minute at 20 ticks per second.
			refresh = Bukkit.getScheduler()
				.runTaskTimer(XPlots.this, signs::refresh, 20L, 1_200L);
			expiry.fire();
		}

		@Override
		public void disable() {
			// Assumes enable ran, since refresh is set only there.
			refresh.cancel();
			expiry.stop();
		}
	}

	private final class PlaceholderModule implements Module {

		private PlotPlaceholders expansion;

		@Override
		public void enable() {
			expansion = new PlotPlaceholders(XPlots.this);
			expansion.register();
		}

		@Override
		public void disable() {
			expansion.unregister();
		}
	}

	@Override
	protected void shutdown() {
		if (store == null) {
			return;
		}
		// The store is closed last, waiting up to ten seconds, after pending work, teleports and
		// the ticker are stopped.
		pending.clear();
		teleports.clear();
		ticker.stop();
		// Disables only if it was enabled, and resets the flag to match.
		if (protecting) {
			protection.disable();
			protecting = false;
		}
		store.close(10L, TimeUnit.SECONDS);
	}

	/// A staff message: the prefix followed by the given text rendered as a message.
	public Component staffMessage(String text) {
		// The text is rendered as its own message first, then placed into the STAFF template's
		// <text> slot after the prefix.
		return STAFF.chat(Placeholders.component("text", Message.of(text).render()));
	}

	/// Let go of the protection state kept about a player.
	public void forget(UUID uuid) {
		protection.forget(uuid);
	}

	public Store store() {
		return store;
	}

	public Plots plots() {
		return plots;
	}

	public Resets resets() {
		return resets;
	}

	public Wallets wallet() {
		return wallet;
	}

	public Signs signs() {
		return signs;
	}

	public Rentals rentals() {
		return rentals;
	}

	public Expiry expiry() {
		return expiry;
	}

	public Selections selections() {
		return selections;
	}

	public Pending pending() {
		return pending;
	}

	public Builder builder() {
		return builder;
	}

	public Menus menus() {
		return menus;
	}

	public Teleports teleports() {
		return teleports;
	}

	public Regions regions() {
		return regions;
	}
}
