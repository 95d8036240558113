// Stand-in for the Bukkit API: one block of a world, read and written where it stands.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Material getType();

    BlockData getBlockData();

    void setType(Material type);

    /** The stand-in runs no block physics, so the flag changes nothing. */
    void setType(Material type, boolean applyPhysics);

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    /** A copy of the block's state, which {@link BlockState#update} writes back. */
    BlockState getState();

    BlockState getState(boolean useSnapshot);

    Block getRelative(BlockFace face);

    /** Whether a block placed here would take the place of this one (air, liquids, grass, fire). */
    boolean isReplaceable();
}
