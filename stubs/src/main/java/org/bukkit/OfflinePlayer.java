// Stand-in for the Bukkit API: a player the server knows of, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    /** Null for someone the server has never seen. */
    String getName();

    boolean isOnline();

    /** The online player, or null. */
    Player getPlayer();
}
