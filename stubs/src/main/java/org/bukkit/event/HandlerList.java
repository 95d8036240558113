// Stand-in for the Bukkit API: takes handlers out of the server's one registry.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import standin.StandInPluginManager;

public final class HandlerList {

    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        ((StandInPluginManager) Bukkit.getPluginManager()).unregister(r -> r.listener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        ((StandInPluginManager) Bukkit.getPluginManager()).unregister(r -> r.plugin() == plugin);
    }
}
