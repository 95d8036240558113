// Stand-in for the Bukkit API: the server's entries of one kind, by key.
package org.bukkit;

import net.kyori.adventure.key.Key;

public interface Registry<T extends Keyed> {

    /** The entry, or null when the server has none by that key. */
    T get(Key key);
}
