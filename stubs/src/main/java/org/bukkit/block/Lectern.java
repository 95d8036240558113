// Stand-in for the Bukkit API: a lectern's state.
package org.bukkit.block;

public interface Lectern extends TileState {
}
