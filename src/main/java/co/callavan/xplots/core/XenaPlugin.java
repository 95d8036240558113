package co.callavan.xplots.core;

import co.callavan.xplots.core.command.CommandSpec;
import co.callavan.xplots.core.command.Invocation;
import co.callavan.xplots.core.command.SpecCommand;
import co.callavan.xplots.core.command.Subcommands;
import co.callavan.xplots.core.config.ConfigSpec;
import co.callavan.xplots.core.text.Message;
import co.callavan.xplots.core.text.Placeholders;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

/// A plugin run by the framework: its config.yml, theme, commands, permissions and modules.
///
/// On enable it reads the config, starts bStats and the update check, then calls setup and
/// registers what the Setup collected. /<name> reload reads the config again and calls setup
/// again, so setup runs once per enable and once per reload. On disable the modules stop,
/// last first, and then shutdown runs.
public abstract class XenaPlugin<C extends XenaConfig> extends JavaPlugin {
	private static final Message RELOADED = Message.of("<prefix><success>Reloaded</success> <highlight><file></highlight>.");
	private static final Duration TIMEOUT = Duration.ofSeconds(5);

	private C config;
	private Metrics metrics;
	private final List<Module> modules = new ArrayList<>();
	/// Registered commands by name. A reload swaps their specs, since the command map keeps them.
	private final Map<String, SpecCommand> commands = new HashMap<>();
	/// Permissions already registered, which the server refuses to take twice.
	private final Set<String> permissions = new HashSet<>();

	protected abstract ConfigSpec<C> configSpec();

	protected abstract int bStatsId();

	/// Collect modules, commands and permissions. Called on enable and again on every reload.
	protected abstract void setup(Setup setup, C config);

	/// Let go of what setup started, after the modules are disabled.
	protected abstract void shutdown();

	/// The config in force.
	public C config() {
		return config;
	}

	/// The name in lower case, followed by .admin: what every staff command needs.
	public String adminPermission() {
		return name() + ".admin";
	}

	@Override
	public void onEnable() {
		loadConfig();
		metrics = new Metrics(this, bStatsId());
		checkForUpdate(config.updateChecker());
		start();
	}

	@Override
	public void onDisable() {
		stop();
		shutdown();
		metrics.shutdown();
	}

	private String name() {
		return getName().toLowerCase(Locale.ROOT);
	}

	private void loadConfig() {
		config = configSpec().load(getDataFolder().toPath().resolve("config.yml"), getLogger());
		Message.theme(config.theme());
	}

	/// Setup, then register what it collected and enable its modules.
	private void start() {
		Setup setup = new Setup();
		setup(setup, config);
		// A plugin that can't run collects nothing, and then nothing of the framework's is registered either.
		if (setup.modules().isEmpty() && setup.commands().isEmpty() && setup.subcommands().isEmpty()) return;

		permission(adminPermission(), PermissionDefault.OP);
		setup.permissions().forEach(this::permission);
		setup.commands().forEach(this::register);

		// The plugin's own command holds the subcommands and reload, all for staff.
		List<CommandSpec> children = new ArrayList<>(setup.subcommands());
		children.add(CommandSpec.named("reload").permission(adminPermission())
				.description("Apply an edited config.yml.").usage("/" + name() + " reload")
				.executes(this::reload));
		register(CommandSpec.named(name()).permission(adminPermission())
				.description(getName() + " for staff.").usage("/" + name() + " " + Subcommands.names(children))
				.completes(Subcommands.completer(children)).executes(Subcommands.executor(children)));

		for (var module : setup.modules().values()) {
			Module started = module.get();
			started.enable();
			modules.add(started);
		}
	}

	private void stop() {
		for (Module module : modules.reversed()) module.disable();
		modules.clear();
	}

	private void reload(Invocation invocation) {
		loadConfig();
		stop();
		start();
		RELOADED.send(invocation.sender(), Placeholders.text("file", "config.yml"));
	}

	private void register(CommandSpec spec) {
		if (spec.permission() != null) permission(spec.permission(), spec.permissionDefault());
		SpecCommand command = commands.get(spec.name());
		if (command != null) {
			command.spec(spec);
			return;
		}
		command = new SpecCommand(spec, () -> config.errorMessages());
		commands.put(spec.name(), command);
		Bukkit.getCommandMap().register(name(), command);
	}

	private void permission(String name, PermissionDefault permissionDefault) {
		if (permissions.add(name)) Bukkit.getPluginManager().addPermission(new Permission(name, permissionDefault));
	}

	/// Read the newest version off the server thread and say in the console if it isn't this one.
	private void checkForUpdate(UpdateCheckerSettings settings) {
		if (!settings.enabled()) return;
		String running = getPluginMeta().getVersion();
		Thread.ofVirtual().name(getName() + " update check").start(() -> {
			try (HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT)
					.followRedirects(HttpClient.Redirect.NORMAL).build()) {
				HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(settings.url()))
						.timeout(TIMEOUT).build(), HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() != 200) throw new IOException("it answered " + response.statusCode());
				String newest = response.body().trim();
				if (!newest.equals(running)) {
					getLogger().info("A new version of " + getName() + " is out: " + newest + ". This server runs "
							+ running + ".");
				}
			} catch (Exception e) {
				// Unreachable, refused or malformed: said once, and nothing else changes.
				getLogger().warning("Couldn't check for a new version at " + settings.url() + ": "
						+ Objects.requireNonNullElse(e.getMessage(), e.getClass().getSimpleName()));
			}
		});
	}
}
