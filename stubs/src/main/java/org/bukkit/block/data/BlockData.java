// Stand-in for the Bukkit API: a block's material and properties, written as text such as
// minecraft:oak_sign[rotation=8].
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockState;

public interface BlockData extends Cloneable {

    Material getMaterial();

    /** The data as text, as Bukkit.createBlockData reads it back. */
    String getAsString();

    /** A state of this data standing nowhere. */
    BlockState createBlockState();

    BlockData clone();
}
