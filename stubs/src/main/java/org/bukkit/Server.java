// Stand-in for the Bukkit API: the server, its worlds, players, plugins and commands.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getName();

    String getVersion();

    /** False: players are known by offline-mode UUIDs made from their names. */
    boolean getOnlineMode();

    Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    CommandMap getCommandMap();

    ConsoleCommandSender getConsoleSender();

    World getWorld(String name);

    List<World> getWorlds();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player with that id, or null. */
    Player getPlayer(UUID id);

    /** Whoever has that id: a player known from before, or a nameless stranger. */
    OfflinePlayer getOfflinePlayer(UUID id);

    /** A player who has been on this server, by name in any case, or null. */
    OfflinePlayer getOfflinePlayerIfCached(String name);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    BlockData createBlockData(String data);

    PlayerProfile createProfile(UUID id, String name);
}
