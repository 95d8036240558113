// Stand-in for the Bukkit API: something that happened, passed to the listeners that want it.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** Whether something an event would do is allowed, denied or left to the default. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
