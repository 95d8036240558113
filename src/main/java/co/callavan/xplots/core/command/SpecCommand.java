package co.callavan.xplots.core.command;

import co.callavan.xplots.core.ErrorMessages;

import java.util.List;
import java.util.function.Supplier;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/// A CommandSpec as the server's command map holds it.
///
/// The spec can be swapped, so a reload changes what a registered command does without
/// registering it again.
public final class SpecCommand extends Command {
	private final Supplier<ErrorMessages> errors;
	private volatile CommandSpec spec;

	public SpecCommand(CommandSpec spec, Supplier<ErrorMessages> errors) {
		super(spec.name(), spec.description(), spec.usage(), spec.aliases());
		this.errors = errors;
		spec(spec);
	}

	public void spec(CommandSpec spec) {
		this.spec = spec;
		// The server hides a command from those without its permission when completing labels.
		setPermission(spec.permission());
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		try {
			Invocation.run(spec, sender, args, errors.get());
		} catch (CommandFailure failure) {
			failure.send(sender);
		}
		return true;
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		CommandSpec spec = this.spec;
		return spec.allows(sender) ? spec.completer().complete(sender, args) : List.of();
	}
}
