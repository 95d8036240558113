// Stand-in for the Bukkit API: an entity hung on a block (item frames, paintings).
package org.bukkit.entity;

public interface Hanging extends Entity {
}
