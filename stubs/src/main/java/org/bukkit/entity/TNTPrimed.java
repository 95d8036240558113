// Stand-in for the Bukkit API: lit TNT about to blow.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
}
