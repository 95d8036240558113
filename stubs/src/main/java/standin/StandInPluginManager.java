// Stand-in for the Paper server: the plugins, one registry of event handlers, and the permissions.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {

    /** One handler: called for events of its type or a subtype. */
    public record Registration(Class<? extends Event> type, EventPriority priority, Listener listener,
                               EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }

    private final StandInServer server;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    void add(JavaPlugin plugin) {
        plugins.add(plugin);
    }

    /** The plugins in the order they were loaded. */
    List<JavaPlugin> plugins() {
        return plugins;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    void enablePlugin(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin);
        try {
            // No PluginEnableEvent is called here, unlike Paper.
            plugin.setEnabled(true);
        } catch (Throwable throwable) {
            server.warn("Error occurred while enabling " + plugin, throwable);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin);
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable throwable) {
            server.warn("Error occurred while disabling " + plugin, throwable);
        }
        // No PluginDisableEvent is called here, unlike Paper.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<String> seen = new HashSet<>();
        // Handlers declared in any superclass are found here, non-public ones too; Paper reads
        // only the listener's public methods and the methods its own class declares.
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                // An overriding method was seen first, in the subclass.
                if (handler == null || method.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(method.getParameterTypes()[0])
                        || !seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
                    continue;
                }
                method.setAccessible(true);
                registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, handler.priority(),
                        (target, event) -> {
                            try {
                                method.invoke(target, event);
                            } catch (InvocationTargetException exception) {
                                throw (Exception) (exception.getCause() instanceof Exception cause ? cause : exception);
                            }
                        }, plugin, handler.ignoreCancelled());
            }
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Registration(event, priority, listener, executor, plugin, ignoreCancelled));
    }

    /** Removes the handlers that match. */
    public void unregister(Predicate<Registration> which) {
        handlers.removeIf(which);
    }

    /** Runs each handler for the event, LOWEST to MONITOR, in the order registered within a priority. */
    @Override
    public void callEvent(Event event) {
        // A handler registered for an event type gets every subtype here; on Paper it goes to that
        // type's handler list, which a subtype with its own list never reaches. Paper's check that
        // an asynchronous event is called off the main thread, and a synchronous one on it, is
        // missing here.
        List<Registration> matching = handlers.stream()
                .filter(registration -> registration.type().isInstance(event))
                .sorted(Comparator.comparing(Registration::priority))
                .toList();
        for (Registration registration : matching) {
            if (registration.ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (Throwable throwable) {
                server.warn("Could not pass event " + event.getEventName() + " to " + registration.plugin(), throwable);
            }
        }
    }

    /** Refuses a name already registered, as the server does. */
    @Override
    public void addPermission(Permission permission) {
        if (permissions.putIfAbsent(permission.getName().toLowerCase(), permission) != null) {
            throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
        }
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }

    public Collection<Permission> permissions() {
        return permissions.values();
    }
}
