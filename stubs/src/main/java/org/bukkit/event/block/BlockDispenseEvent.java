// Stand-in for the Bukkit API: a dispenser or dropper lets an item out.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockDispenseEvent extends BlockEvent implements Cancellable {

    private boolean cancelled;

    public BlockDispenseEvent(Block block) {
        super(block);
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
