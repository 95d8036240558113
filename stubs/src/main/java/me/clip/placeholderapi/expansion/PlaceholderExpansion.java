// Stand-in for the PlaceholderAPI API: a plugin's set of %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import standin.StandInServer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether it stays registered when PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of %identifier_params%, or null to leave the placeholder as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when PlaceholderAPI is missing or another expansion holds the identifier. */
    public boolean register() {
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")
                && expansions().putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }

    public boolean unregister() {
        return expansions().remove(getIdentifier().toLowerCase(), this);
    }

    private static Map<String, PlaceholderExpansion> expansions() {
        return ((StandInServer) Bukkit.getServer()).expansions();
    }
}
