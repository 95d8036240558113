package co.callavan.xplots.core.command;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionDefault;

/// A command as written: its name, who may run it, how it reads, and what it does.
///
/// Built by chaining from named(); each step gives a new spec. A permission is registered with
/// its permissionDefault (op unless set), and a sender without it is refused.
public record CommandSpec(String name, List<String> aliases, String permission,
		PermissionDefault permissionDefault, String description, String usage,
		Completer completer, Executor executor) {

	public static CommandSpec named(String name) {
		return new CommandSpec(name, List.of(), null, PermissionDefault.OP, "", "/" + name,
				Completer.NONE, null);
	}

	public CommandSpec aliases(List<String> aliases) {
		return new CommandSpec(name, List.copyOf(aliases), permission, permissionDefault, description,
				usage, completer, executor);
	}

	public CommandSpec permission(String permission) {
		return new CommandSpec(name, aliases, permission, permissionDefault, description, usage,
				completer, executor);
	}

	public CommandSpec permissionDefault(PermissionDefault permissionDefault) {
		return new CommandSpec(name, aliases, permission, permissionDefault, description, usage,
				completer, executor);
	}

	public CommandSpec description(String description) {
		return new CommandSpec(name, aliases, permission, permissionDefault, description, usage,
				completer, executor);
	}

	/// How the command is written, shown with ErrorMessages.usage: "/plots [add|remove|home|warp]".
	public CommandSpec usage(String usage) {
		return new CommandSpec(name, aliases, permission, permissionDefault, description, usage,
				completer, executor);
	}

	public CommandSpec completes(Completer completer) {
		return new CommandSpec(name, aliases, permission, permissionDefault, description, usage,
				completer, executor);
	}

	public CommandSpec executes(Executor executor) {
		return new CommandSpec(name, aliases, permission, permissionDefault, description, usage,
				completer, executor);
	}

	/// Whether the sender may run it: there is no permission, or the sender has it.
	boolean allows(CommandSender sender) {
		return permission == null || sender.hasPermission(permission);
	}

	/// Whether a typed word names this command, by its name or an alias, in any case.
	boolean answers(String word) {
		return name.equalsIgnoreCase(word) || aliases.stream().anyMatch(word::equalsIgnoreCase);
	}
}
