// Stand-in for the Paper server: holds everything in memory and prints what happens to one stream.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer implements Server {

    private final Path folder;
    private final PrintStream out;
    private final Logger logger;
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager plugins = new StandInPluginManager(this);
    private final StandInCommandMap commands = new StandInCommandMap(this);
    private final StandInServices services = new StandInServices();
    private final ConsoleSender console = new ConsoleSender(this);
    private final List<World> worlds;
    /** Online players by id, in the order they joined. */
    private final Map<UUID, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every player who has joined, by id; they stay known after they quit. */
    private final Map<UUID, Player> known = new ConcurrentHashMap<>();
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();
    private final StandInEconomy economy;

    /**
     * A server in the folder (its plugins/ and the plugins' data), printing to out, with Vault (and an
     * economy through it), WorldGuard and PlaceholderAPI present or not. It becomes Bukkit's server.
     */
    public StandInServer(Path folder, PrintStream out, boolean vault, boolean worldGuard, boolean placeholderApi) {
        this.folder = folder;
        this.out = out;
        this.logger = logger("Server");
        Bukkit.setServer(this);
        // Nothing leaves this machine: web requests to any other host go to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "localhost" : uri.getHost();
                return !uri.getScheme().startsWith("http") || host.equals("localhost") || host.startsWith("127.")
                        ? List.of(Proxy.NO_PROXY) : List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException failure) {
            }
        });
        worlds = List.of(new StandInWorld("world"), new StandInWorld("world_nether"));
        economy = vault ? new StandInEconomy() : null;
        if (vault) {
            services.register(Economy.class, economy, host("Vault"), ServicePriority.Normal);
        }
        if (worldGuard) {
            WorldGuard.getInstance().getPlatform().getRegionContainer().clear();
            host("WorldGuard");
        }
        if (placeholderApi) {
            host("PlaceholderAPI");
        }
    }

    /** A plugin of the host's own, such as Vault, that is only there to be found and enabled. */
    private JavaPlugin host(String name) {
        JavaPlugin plugin = new JavaPlugin() {
        };
        plugin.init(this, new PluginDescriptionFile(name, "1.0", plugin.getClass().getName()),
                folder.resolve("plugins").resolve(name).toFile(), logger(name));
        plugins.add(plugin);
        return plugin;
    }

    // ---- Life

    /** Loads the plugin jars in plugins/ (bStats switched off first), then enables every plugin. */
    public void start() throws IOException {
        Path bStats = folder.resolve("plugins/bStats/config.yml");
        if (!Files.exists(bStats)) {
            Files.createDirectories(bStats.getParent());
            Files.writeString(bStats, "enabled: false\n");
        }
        List<Path> jars;
        try (Stream<Path> files = Files.list(folder.resolve("plugins"))) {
            jars = files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            PluginDescriptionFile description;
            try (JarFile file = new JarFile(jar.toFile());
                 InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
            load(new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader()), description);
        }
        List<JavaPlugin> waiting = new ArrayList<>(plugins.plugins());
        // Each plugin after the ones it soft-depends on, when they are here.
        while (!waiting.isEmpty()) {
            JavaPlugin next = waiting.stream()
                    .filter(plugin -> plugin.getDescription().getSoftDepend().stream()
                            .noneMatch(name -> waiting.stream().anyMatch(other -> other.getName().equals(name))))
                    .findFirst().orElse(waiting.getFirst());
            waiting.remove(next);
            plugins.enablePlugin(next);
        }
    }

    /** Loads the plugin whose plugin.yml and classes the loader holds (a test's own class path). */
    public JavaPlugin load(ClassLoader loader) throws IOException {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            return load(loader, new PluginDescriptionFile(in));
        }
    }

    private JavaPlugin load(ClassLoader loader, PluginDescriptionFile description) {
        JavaPlugin plugin;
        try {
            plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot make " + description.getMain(), exception);
        }
        plugin.init(this, description, folder.resolve("plugins").resolve(description.getName()).toFile(),
                logger(description.getName()));
        plugins.add(plugin);
        plugin.getLogger().info("Loading " + plugin);
        plugin.onLoad();
        return plugin;
    }

    /** Disables the plugins, last loaded first. */
    public void stop() {
        plugins.plugins().reversed().forEach(plugins::disablePlugin);
    }

    /** Runs one tick of the scheduler. */
    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    // ---- Output

    public PrintStream out() {
        return out;
    }

    /** A logger printing "[name] message", "[name] WARN: message" or "[name] SEVERE: message". */
    public Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter format = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.WARNING ? "WARN: "
                        : record.getLevel() == Level.SEVERE ? "SEVERE: " : "";
                synchronized (out) {
                    out.println("[" + name + "] " + level + format.formatMessage(record));
                    if (record.getThrown() != null) {
                        record.getThrown().printStackTrace(out);
                    }
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    void warn(String message, Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }

    // ---- Players

    /** The offline-mode id of a name, as a server without accounts gives it. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Puts a player that just joined online; it stays known once it quits. */
    public void addOnline(Player player) {
        online.put(player.getUniqueId(), player);
        known.put(player.getUniqueId(), player);
    }

    public void removeOnline(Player player) {
        online.remove(player.getUniqueId());
    }

    /** The online player of that name, in any case, or null. */
    public Player player(String name) {
        synchronized (online) {
            return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = known.get(id);
        return player != null ? player : new Stranger(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Someone this server has never seen. */
    private record Stranger(UUID getUniqueId) implements OfflinePlayer {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public Player getPlayer() {
            return null;
        }
    }

    // ---- Commands

    /** Runs a command line as the sender (a player or the console). */
    public boolean dispatch(CommandSender sender, String line) {
        return commands.dispatch(sender, line);
    }

    /** Completions for the last word of a command line. */
    public List<String> complete(CommandSender sender, String line) {
        return commands.tabComplete(sender, line);
    }

    // ---- Vault, WorldGuard, PlaceholderAPI

    /** Vault's economy, or null without Vault. */
    public StandInEconomy economy() {
        return economy;
    }

    /** WorldGuard's regions in a world, one line each: id, corners, priority, flags. */
    public List<String> regions(String world) {
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        return container.get(BukkitAdapter.adapt(getWorld(world))).getRegions().values().stream()
                .map(ProtectedRegion::toString).toList();
    }

    /** PlaceholderAPI's expansions by identifier. */
    public Map<String, PlaceholderExpansion> expansions() {
        return expansions;
    }

    /** The text with its placeholders filled for the player. */
    public String placeholders(OfflinePlayer player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    // ---- Server

    @Override
    public String getName() {
        return "Stand-in Paper";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21)";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return plugins;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return services;
    }

    @Override
    public StandInCommandMap getCommandMap() {
        return commands;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public BlockData createBlockData(String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public PlayerProfile createProfile(UUID id, String name) {
        return new StandInProfile(id, name);
    }
}
