// Stand-in for the Bukkit API: something shot or thrown.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {

    /** Who shot it, or null. */
    ProjectileSource getShooter();
}
