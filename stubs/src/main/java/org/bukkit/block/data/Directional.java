// Stand-in for the Bukkit API: block data facing one way (wall signs, dispensers, chests).
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {

    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
