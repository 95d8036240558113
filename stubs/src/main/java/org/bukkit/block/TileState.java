// Stand-in for the Bukkit API: the state of a block that keeps more than its data (signs, chests).
package org.bukkit.block;

public interface TileState extends BlockState {
}
