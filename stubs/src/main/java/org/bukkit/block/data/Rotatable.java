// Stand-in for the Bukkit API: block data turned to one of sixteen facings (standing signs).
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Rotatable extends BlockData {

    void setRotation(BlockFace rotation);
}
