// Stand-in for the WorldGuard API: the regions of one world, by id.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public class RegionManager {

    private final Map<String, ProtectedRegion> regions = new ConcurrentSkipListMap<>();

    /** Adds the region, replacing one with its id. */
    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /** The regions removed: the one of that id, or none. */
    public Set<ProtectedRegion> removeRegion(String id) {
        ProtectedRegion removed = regions.remove(id.toLowerCase());
        return removed == null ? Set.of() : Set.of(removed);
    }

    public Map<String, ProtectedRegion> getRegions() {
        return regions;
    }
}
