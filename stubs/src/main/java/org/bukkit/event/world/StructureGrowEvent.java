// Stand-in for the Bukkit API: a sapling or mushroom grows into a tree; the list holds the blocks it sets.
package org.bukkit.event.world;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event implements Cancellable {

    private final Location location;
    private final Player player;
    private final List<BlockState> blocks;
    private boolean cancelled;

    /** @param player who used bone meal on it, or null when it grew by itself */
    public StructureGrowEvent(Location location, Player player, List<BlockState> blocks) {
        this.location = location;
        this.player = player;
        this.blocks = new ArrayList<>(blocks);
    }

    /** Where it grows from. */
    public Location getLocation() {
        return location;
    }

    public Player getPlayer() {
        return player;
    }

    /** The blocks to be set; handlers take out the ones to spare. */
    public List<BlockState> getBlocks() {
        return blocks;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
