// Stand-in for the Bukkit API: services plugins offer each other (Vault's economy).
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /** The highest priority provider, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
