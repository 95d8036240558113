// Stand-in for the Bukkit API: a sign's state, two sides of lines and its wax.
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public interface Sign extends TileState {

    SignSide getSide(Side side);

    /** Waxed signs can't be edited by players. */
    boolean isWaxed();

    void setWaxed(boolean waxed);
}
