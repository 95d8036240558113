package co.callavan.xplots.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Every plot on the server and where it stands, by id, by sign block, by block
 * and by owner, with the indexes kept in step.
 */
public final class Plots {

    private static final class WorldIndex {
        final List<Field> fields = new ArrayList<>();
        final Map<Long, Plot> signs = new HashMap<>();
        /**
         * Sign plots grouped by chunk key, so everything in one chunk is found with a single
         * lookup.
         */
        final Map<Long, List<Plot>> signChunks = new HashMap<>();
        /** Horizontal bounds of every field in the world, for the common miss. */
        int minX, minZ, maxX, maxZ;

        void bound() {
            // With no fields, min stays above max, so every bounds test in at() fails.
            minX = minZ = Integer.MAX_VALUE;
            maxX = maxZ = Integer.MIN_VALUE;
            for (var field : fields) {
                var b = field.bounds();
                minX = Math.min(minX, b.minX());
                minZ = Math.min(minZ, b.minZ());
                maxX = Math.max(maxX, b.maxX());
                maxZ = Math.max(maxZ, b.maxZ());
            }
        }
    }

    private final Map<String, Field> fields = new HashMap<>();
    private final Map<String, WorldIndex> worlds = new HashMap<>();
    /** Plots each player leases. */
    private final Map<UUID, List<Plot>> owned = new HashMap<>();

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public Collection<Field> fields() {
        return fields.values();
    }

    public Field field(String name) {
        // Keys are stored as field.name() unchanged, so only names already in lower case can be
        // found here.
        return fields.get(name.toLowerCase(Locale.ROOT));
    }

    public Plot plot(String id) {
        // Splits at the last dash, so "old-market-3" gives field "old-market" and number 3. No
        // dash, or a leading one, gives null.
        int at = id.lastIndexOf('-');
        if (at <= 0) return null;
        var field = field(id.substring(0, at));
        if (field == null) return null;
        try {
            int number = Integer.parseInt(id.substring(at + 1));
            for (var plot : field.plots()) if (plot.number() == number) return plot;
        } catch (NumberFormatException ignored) {}
        return null;
    }

    public List<String> plotIds() {
        var ids = new ArrayList<String>();
        for (var field : fields.values()) for (var plot : field.plots()) ids.add(plot.id());
        return ids;
    }

    public void index(Field field) {
        fields.put(field.name(), field);
        // The first field in a world creates that world's index.
        var index = worlds.computeIfAbsent(field.world(), w -> new WorldIndex());
        index.fields.add(field);
        for (var plot : field.plots()) {
            indexSign(index, plot);
            indexOwner(plot);
        }
        // Rebounded after every change so at() does not turn away positions in the new area.
        index.bound();
    }

    /** Adds a plot to its already indexed field and indexes it. */
    public void add(Plot plot) {
        // The field must already be indexed, since its world index is used without a null check.
        plot.field().add(plot);
        var index = worlds.get(plot.field().world());
        indexSign(index, plot);
        indexOwner(plot);
        index.bound();
    }

    /** The counterpart of {@link #index}. */
    public void remove(Field field) {
        fields.remove(field.name());
        var index = worlds.get(field.world());
        if (index == null) return;
        index.fields.remove(field);
        for (var plot : field.plots()) {
            unindexSign(index, plot);
            unindexOwner(plot);
        }
        index.bound();
        // Dropping an emptied world makes hasFields false again.
        if (index.fields.isEmpty()) worlds.remove(field.world());
    }

    public void remove(Plot plot) {
        var index = worlds.get(plot.field().world());
        // Unindexed while the sign and lease are still the ones the indexes were built from.
        if (index != null) unindexSign(index, plot);
        unindexOwner(plot);
        plot.field().remove(plot);
    }

    /**
     * The plot occupying a block, {@link Field#PATH} between plots, or null
     * outside every field. A bounds check for the whole world comes first,
     * then a linear walk over the fields in it.
     */
    public Plot at(World world, int x, int y, int z) {
        var index = worlds.get(world.getName());
        if (index == null || x < index.minX || x > index.maxX || z < index.minZ || z > index.maxZ) return null;
        for (int i = 0, n = index.fields.size(); i < n; i++) {
            var plot = index.fields.get(i).locate(x, y, z);
            if (plot != null) return plot;
        }
        return null;
    }

    public Plot at(Block block) {
        return at(block.getWorld(), block.getX(), block.getY(), block.getZ());
    }

    /** The plot whose sign stands on this exact block, or null. */
    public Plot signAt(Block block) {
        var index = worlds.get(block.getWorld().getName());
        return index == null ? null : index.signs.get(blockKey(block.getX(), block.getY(), block.getZ()));
    }

    /** Every plot sign in one chunk. */
    public List<Plot> signsInChunk(World world, int chunkX, int chunkZ) {
        var index = worlds.get(world.getName());
        if (index == null) return List.of();
        return index.signChunks.getOrDefault(chunkKey(chunkX, chunkZ), List.of());
    }

    /** Whether any field lies in this world. */
    public boolean hasFields(World world) {
        return worlds.containsKey(world.getName());
    }

    /** Moves a plot's sign, keeping both sign indexes straight. */
    public void moveSign(Plot plot, int x, int y, int z, BlockFace facing) {
        var index = worlds.get(plot.field().world());
        // Keys come from the current sign position, so the old entries must go before the move or
        // they could not be found again.
        unindexSign(index, plot);
        plot.moveSign(x, y, z, facing);
        indexSign(index, plot);
    }

    public List<Plot> owned(UUID player) {
        return owned.getOrDefault(player, List.of());
    }

    /** Changes what a plot is leased to, keeping the by-owner index straight. */
    public void lease(Plot plot, Lease lease) {
        // Must run while the old lease is still set, so the plot leaves its previous owner's list.
        unindexOwner(plot);
        plot.lease(lease);
        indexOwner(plot);
    }

    /** Every leased plot. */
    public List<Plot> rented() {
        var out = new ArrayList<Plot>();
        // Built from the by-owner index, so it holds exactly the plots indexed with a lease.
        owned.values().forEach(out::addAll);
        return out;
    }

    private void indexSign(WorldIndex index, Plot plot) {
        index.signs.put(blockKey(plot.signX(), plot.signY(), plot.signZ()), plot);
        // Shifting by 4 floors toward negative infinity, so x -1 lands in chunk -1 rather than 0.
        index.signChunks.computeIfAbsent(chunkKey(plot.signX() >> 4, plot.signZ() >> 4), k -> new ArrayList<>()).add(plot);
    }

    private void unindexSign(WorldIndex index, Plot plot) {
        // Removes the entry only while it still maps to this plot. Another plot's sign on the same
        // block stays indexed.
        index.signs.remove(blockKey(plot.signX(), plot.signY(), plot.signZ()), plot);
        long key = chunkKey(plot.signX() >> 4, plot.signZ() >> 4);
        var bucket = index.signChunks.get(key);
        if (bucket != null) {
            bucket.remove(plot);
            if (bucket.isEmpty()) index.signChunks.remove(key);
        }
    }

    private void indexOwner(Plot plot) {
        if (plot.lease() != null) owned.computeIfAbsent(plot.lease().owner(), k -> new ArrayList<>(1)).add(plot);
    }

    private void unindexOwner(Plot plot) {
        if (plot.lease() == null) return;
        var list = owned.get(plot.lease().owner());
        if (list != null) {
            list.remove(plot);
            if (list.isEmpty()) owned.remove(plot.lease().owner());
        }
    }

    public static long blockKey(int x, int y, int z) {
        // x and z take 26 bits each and y the low 12 bits. Masking keeps negatives from spilling
        // into the next field. Keys are unique for x and z in -33554432..33554431 and y in
        // -2048..2047.
        return (((long) x & 0x3FFFFFF) << 38) | (((long) z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static long chunkKey(int chunkX, int chunkZ) {
        // chunkZ is masked so its sign extension cannot overwrite chunkX in the high half.
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}
