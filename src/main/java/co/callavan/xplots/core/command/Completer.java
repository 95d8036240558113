package co.callavan.xplots.core.command;

import java.util.List;

import org.bukkit.command.CommandSender;

/// Tab completion for a command: the words to offer for the last of args, the one being typed.
@FunctionalInterface
public interface Completer {
	/// Offers nothing.
	Completer NONE = (sender, args) -> List.of();

	List<String> complete(CommandSender sender, String[] args);
}
