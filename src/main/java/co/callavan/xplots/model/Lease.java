package co.callavan.xplots.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The live rental of a plot: who owns it, until when, and for how many
 * members. Owns nothing about the box itself.
 */
public final class Lease {

    /**
     * Warning stages rise as expiry nears. The field holds the highest stage already sent.
     */
    public static final int WARNED_NONE = 0;
    public static final int WARNED_DAY = 1;
    public static final int WARNED_HOUR = 2;

    private final UUID owner;
    private String ownerName;
    private long expires;
    private int slots;
    private int warned;
    /**
     * Keeps members in the order they were added. members() hands out this map itself, so changes
     * there change the lease.
     */
    private final Map<UUID, String> members = new LinkedHashMap<>();

    public Lease(UUID owner, String ownerName, long expires, int slots, int warned) {
        this.owner = owner;
        this.ownerName = ownerName;
        this.expires = expires;
        this.slots = slots;
        this.warned = warned;
    }

    public UUID owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName;
    }

    public void ownerName(String name) {
        this.ownerName = name;
    }

    public long expires() {
        return expires;
    }

    public void expires(long epochMillis) {
        this.expires = epochMillis;
    }

    public long remaining(long now) {
        // Never negative: a lease past its expiry reports zero.
        return Math.max(0, expires - now);
    }

    /** How many members the owner can have here at once. */
    public int slots() {
        return slots;
    }

    public void slots(int slots) {
        this.slots = slots;
    }

    public int warned() {
        return warned;
    }

    public void warned(int stage) {
        this.warned = stage;
    }

    /** Members by UUID, with their names. */
    public Map<UUID, String> members() {
        return members;
    }

    public boolean trusts(UUID player) {
        // The owner counts as trusted without being listed among the members.
        return owner.equals(player) || members.containsKey(player);
    }

    /**
     * The warning stage owed with this much time remaining: hour within an
     * hour, day within a day, none otherwise.
     */
    public static int warningFor(long remaining) {
        // The hour test comes first because anything within an hour is also within a day. Exactly
        // one hour, zero and negative amounts all give the hour stage.
        if (remaining <= 60L * 60 * 1000) return WARNED_HOUR;
        if (remaining <= 24L * 60 * 60 * 1000) return WARNED_DAY;
        return WARNED_NONE;
    }
}
