// Stand-in for the Bukkit API: a copy of a block's data (and contents), written back by update.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface BlockState {

    /** The block the state was read from; fails for a state made from block data alone. */
    Block getBlock();

    Material getType();

    BlockData getBlockData();

    /**
     * Writes the state back to its block. Unless forced, nothing is written when the block's type
     * changed since the state was read.
     */
    boolean update(boolean force, boolean applyPhysics);
}
