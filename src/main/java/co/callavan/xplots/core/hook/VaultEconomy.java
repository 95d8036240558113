package co.callavan.xplots.core.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/// Money through Vault's economy service.
///
/// The economy is looked up on every call, so one that registers after xPlots starts is found.
/// Vault's classes are touched only in Hook, and Hook only once Vault is enabled, so a server
/// without Vault never loads them.
public final class VaultEconomy {

	/// Whether the Vault plugin is enabled.
	public boolean installed() {
		return Bukkit.getPluginManager().isPluginEnabled("Vault");
	}

	/// Whether Vault is enabled and an economy plugin is registered through it.
	public boolean ready() {
		return installed() && Hook.economy() != null;
	}

	public boolean has(Player player, double amount) {
		return ready() && Hook.economy().has(player, amount);
	}

	/// Whether the amount was taken.
	public boolean take(Player player, double amount) {
		return ready() && Hook.economy().withdrawPlayer(player, amount).transactionSuccess();
	}

	public void give(Player player, double amount) {
		if (ready()) Hook.economy().depositPlayer(player, amount);
	}

	/// The amount as the economy writes it, or null when there is no economy.
	public String format(double amount) {
		return ready() ? Hook.economy().format(amount) : null;
	}

	private static final class Hook {
		static Economy economy() {
			RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
			return registration == null ? null : registration.getProvider();
		}
	}
}
