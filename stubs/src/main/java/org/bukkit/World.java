// Stand-in for the Bukkit API: a world of blocks, chunks and entities.
package org.bukkit;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public interface World {

    String getName();

    /** The lowest block height. */
    int getMinHeight();

    /** One above the highest block height. */
    int getMaxHeight();

    /** The block there; reaching into an unloaded chunk loads it. */
    Block getBlockAt(int x, int y, int z);

    BlockData getBlockData(int x, int y, int z);

    boolean isChunkLoaded(int x, int z);

    /** The chunk, once loaded. */
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z);

    /** Entities whose bounds overlap the box. */
    Collection<Entity> getNearbyEntities(BoundingBox box);

    /** Entities within the distances along each axis. */
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Item dropItem(Location location, ItemStack item);

    Item dropItemNaturally(Location location, ItemStack item);
}
