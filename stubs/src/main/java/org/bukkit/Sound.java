// Stand-in for the Bukkit API: a sound event of the game's sound registry.
package org.bukkit;

public interface Sound extends Keyed {
}
