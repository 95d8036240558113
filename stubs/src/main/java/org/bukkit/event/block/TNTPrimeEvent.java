// Stand-in for the Bukkit API: TNT is lit.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class TNTPrimeEvent extends BlockEvent implements Cancellable {

    private final Entity primingEntity;
    private final Block primingBlock;
    private boolean cancelled;

    /** @param primingEntity and @param primingBlock what lit it; either may be null */
    public TNTPrimeEvent(Block block, Entity primingEntity, Block primingBlock) {
        super(block);
        this.primingEntity = primingEntity;
        this.primingBlock = primingBlock;
    }

    public Entity getPrimingEntity() {
        return primingEntity;
    }

    public Block getPrimingBlock() {
        return primingBlock;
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
