// Stand-in for the WorldGuard API: a region with an id, a priority and flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ProtectedRegion {

    private final String id;
    private final Map<Flag<?>, Object> flags = new LinkedHashMap<>();
    private int priority;

    protected ProtectedRegion(String id) {
        // The id is not checked here, unlike WorldGuard, which throws IllegalArgumentException for
        // an id its id pattern rejects.
        this.id = id.toLowerCase();
    }

    public String getId() {
        return id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public <T extends Flag<V>, V> void setFlag(T flag, V value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    public abstract BlockVector3 getMinimumPoint();

    public abstract BlockVector3 getMaximumPoint();

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(id + " " + getMinimumPoint() + " to " + getMaximumPoint()
                + " priority " + priority);
        flags.forEach((flag, value) -> text.append(' ').append(flag.getName()).append('=').append(value));
        return text.toString();
    }
}
