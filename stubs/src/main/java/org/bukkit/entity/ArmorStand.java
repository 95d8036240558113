// Stand-in for the Bukkit API: an armour stand.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
}
