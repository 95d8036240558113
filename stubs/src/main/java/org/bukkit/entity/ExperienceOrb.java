// Stand-in for the Bukkit API: an orb of experience.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
}
