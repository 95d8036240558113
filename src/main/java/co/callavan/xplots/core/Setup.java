package co.callavan.xplots.core;

import co.callavan.xplots.core.command.CommandSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.permissions.PermissionDefault;

/// What a plugin's setup hands the framework: modules, commands and permissions, registered
/// once setup returns. Each enable and reload starts from a fresh one.
public final class Setup {
	private final Map<String, Supplier<Module>> modules = new LinkedHashMap<>();
	private final List<CommandSpec> commands = new ArrayList<>();
	private final List<CommandSpec> subcommands = new ArrayList<>();
	private final Map<String, PermissionDefault> permissions = new LinkedHashMap<>();

	/// A module, made and enabled in the order given; a second one of the same name replaces the first.
	public void module(String name, Supplier<Module> module) {
		modules.put(name, module);
	}

	/// A command of its own: /plots.
	public void command(CommandSpec command) {
		commands.add(command);
	}

	/// A word under the plugin's own command: /xplots wand.
	public void subcommand(CommandSpec command) {
		subcommands.add(command);
	}

	public void permission(String name, PermissionDefault permissionDefault) {
		permissions.put(name, permissionDefault);
	}

	Map<String, Supplier<Module>> modules() {
		return modules;
	}

	List<CommandSpec> commands() {
		return commands;
	}

	List<CommandSpec> subcommands() {
		return subcommands;
	}

	Map<String, PermissionDefault> permissions() {
		return permissions;
	}
}
