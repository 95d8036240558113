// Stand-in for the Bukkit API: anything that moves about a world, players included.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity extends Audience {

    UUID getUniqueId();

    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    /** Completes with whether the entity was moved. */
    CompletableFuture<Boolean> teleportAsync(Location location);

    /** Who rides it. */
    List<Entity> getPassengers();

    /** Takes the entity out of its world for good. */
    void remove();

    /** Runs tasks with the entity, retired when it is removed. */
    EntityScheduler getScheduler();
}
