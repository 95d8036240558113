package co.callavan.xplots.core;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/// A module that is a listener: its @EventHandler methods are registered while it is enabled.
public abstract class ListenerModule implements Module, Listener {
	protected final XenaPlugin<?> plugin;

	protected ListenerModule(XenaPlugin<?> plugin) {
		this.plugin = plugin;
	}

	@Override
	public void enable() {
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	@Override
	public void disable() {
		HandlerList.unregisterAll(this);
	}
}
