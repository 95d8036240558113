// Stand-in for the Bukkit API: something named by a namespaced key.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
