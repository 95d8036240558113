package co.callavan.xplots.core.command;

import co.callavan.xplots.core.ErrorMessages;
import co.callavan.xplots.core.text.Placeholders;

import java.util.Arrays;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/// One run of a command: who ran it and the words after the command's own name.
public final class Invocation {
	private final CommandSender sender;
	private final CommandSpec spec;
	private final String[] args;
	private final ErrorMessages errors;

	private Invocation(CommandSender sender, CommandSpec spec, String[] args, ErrorMessages errors) {
		this.sender = sender;
		this.spec = spec;
		this.args = args;
		this.errors = errors;
	}

	/// Run a spec for a sender, refusing one without its permission. A refusal is thrown as a
	/// CommandFailure.
	static void run(CommandSpec spec, CommandSender sender, String[] args, ErrorMessages errors) {
		if (!spec.allows(sender)) throw new CommandFailure(errors.noPermission());
		spec.executor().run(new Invocation(sender, spec, args, errors));
	}

	/// Hand the words after the first to a child command, as Subcommands does.
	void runChild(CommandSpec child) {
		run(child, sender, Arrays.copyOfRange(args, 1, args.length), errors);
	}

	public CommandSender sender() {
		return sender;
	}

	/// The sender as a player. The console is refused with players-only.
	public Player player() {
		if (sender instanceof Player player) return player;
		throw new CommandFailure(errors.playersOnly());
	}

	/// The word at index, from 0, or null past the end.
	public String arg(int index) {
		return index < args.length ? args[index] : null;
	}

	public int size() {
		return args.length;
	}

	/// The words from index on, joined by spaces, or null when there are none.
	public String rest(int index) {
		return index < args.length ? String.join(" ", Arrays.copyOfRange(args, index, args.length)) : null;
	}

	/// The word at index as a whole number from min to max. Missing gives the usage; anything
	/// else that isn't one gives bad-number.
	public int integer(int index, int min, int max) {
		String word = arg(index);
		if (word == null) throw usage();
		try {
			int value = Integer.parseInt(word);
			if (value >= min && value <= max) return value;
		} catch (NumberFormatException ignored) {
			// Not a number is answered the same as out of range, below.
		}
		throw new CommandFailure(errors.badNumber(), Placeholders.text("input", word),
				Placeholders.text("min", min), Placeholders.text("max", max));
	}

	/// The usage of this command as a failure, to throw.
	public CommandFailure usage() {
		return new CommandFailure(errors.usage(), Placeholders.text("usage", spec.usage()));
	}
}
