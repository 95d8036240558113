// Stand-in for the Bukkit API: an entity explodes (TNT, a creeper); the list holds the blocks it destroys.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {

    private final List<Block> blocks;
    private boolean cancelled;

    public EntityExplodeEvent(Entity what, List<Block> blocks) {
        super(what);
        this.blocks = new ArrayList<>(blocks);
    }

    /** The blocks to be destroyed; handlers take out the ones to spare. */
    public List<Block> blockList() {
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
