// Stand-in for the Bukkit API: bone meal makes a block grow; the list holds the blocks that change.
package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockFertilizeEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private final List<BlockState> blocks;
    private boolean cancelled;

    /** @param player who used the bone meal, or null (a dispenser) */
    public BlockFertilizeEvent(Block block, Player player, List<BlockState> blocks) {
        super(block);
        this.player = player;
        this.blocks = new ArrayList<>(blocks);
    }

    public Player getPlayer() {
        return player;
    }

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
