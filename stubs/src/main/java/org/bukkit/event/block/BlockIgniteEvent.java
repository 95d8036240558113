// Stand-in for the Bukkit API: a block is set on fire.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockIgniteEvent extends BlockEvent implements Cancellable {

    private final Entity ignitingEntity;
    private final Block ignitingBlock;
    private boolean cancelled;

    /** @param ignitingEntity and @param ignitingBlock what lit it; either may be null */
    public BlockIgniteEvent(Block block, Entity ignitingEntity, Block ignitingBlock) {
        super(block);
        this.ignitingEntity = ignitingEntity;
        this.ignitingBlock = ignitingBlock;
    }

    public Block getIgnitingBlock() {
        return ignitingBlock;
    }

    /** The player who lit it, or null. */
    public Player getPlayer() {
        return ignitingEntity instanceof Player player ? player : null;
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
