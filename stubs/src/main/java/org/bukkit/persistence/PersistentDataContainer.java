// Stand-in for the Bukkit API: values kept on an item under plugin keys.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** Whether a value of that kind is kept under the key. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
}
