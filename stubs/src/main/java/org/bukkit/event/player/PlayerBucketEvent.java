// Stand-in for the Bukkit API: a player used a bucket on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {

    private final Block block;
    private final Block clicked;
    private boolean cancelled;

    protected PlayerBucketEvent(Player who, Block block, Block clicked) {
        super(who);
        this.block = block;
        this.clicked = clicked;
    }

    /** The block the liquid goes into or comes out of. */
    public Block getBlock() {
        return block;
    }

    public Block getBlockClicked() {
        return clicked;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
