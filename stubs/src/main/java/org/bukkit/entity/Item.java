// Stand-in for the Bukkit API: a dropped item stack.
package org.bukkit.entity;

public interface Item extends Entity {
}
