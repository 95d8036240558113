package co.callavan.xplots.core.command;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/// Helpers for completers.
public final class Completions {
	private Completions() {
	}

	/// The options that start with prefix, ignoring case, in their given order.
	public static List<String> matching(String prefix, Collection<String> options) {
		String start = prefix.toLowerCase(Locale.ROOT);
		return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(start)).toList();
	}

	/// Names of the online players the sender can see that start with prefix.
	public static List<String> players(CommandSender sender, String prefix) {
		return matching(prefix, Bukkit.getOnlinePlayers().stream()
				.filter(player -> !(sender instanceof Player viewer) || viewer.canSee(player))
				.map(Player::getName).toList());
	}
}
