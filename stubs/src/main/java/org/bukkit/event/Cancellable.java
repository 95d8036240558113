// Stand-in for the Bukkit API: an event a handler can call off.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
