// Stand-in for the Bukkit API: a block falling, with where it started.
package org.bukkit.entity;

import org.bukkit.Location;

public interface FallingBlock extends Entity {

    /** Where it started to fall. */
    Location getOrigin();
}
