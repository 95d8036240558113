// Stand-in for the Paper server: a world kept in memory: a flat floor (grass at y 63 over dirt,
// stone and bedrock), every block set remembered, chunks that load and unload, and its entities.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public final class StandInWorld implements World {

    /** Chunks loaded around a player, in each direction. */
    public static final int VIEW_DISTANCE = 4;
    /** The top of the floor: grass. */
    public static final int FLOOR = 63;

    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;

    private final String name;
    /** Every block set, by position; the rest is the floor. */
    private final Map<Long, BlockData> blocks = new ConcurrentHashMap<>();
    /** What blocks keep beside their data: a sign's text, a container's inventory. */
    private final Map<Long, Object> tiles = new ConcurrentHashMap<>();
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();
    private final List<StandInEntity> entities = new CopyOnWriteArrayList<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | y & 0xFFF;
    }

    private static long chunkKey(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    // ---- Blocks

    /** The data there, loading its chunk. */
    BlockData data(int x, int y, int z) {
        loadChunk(x >> 4, z >> 4);
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return Material.VOID_AIR.createBlockData();
        }
        BlockData set = blocks.get(key(x, y, z));
        if (set != null) {
            return set;
        }
        Material floor = y == MIN_HEIGHT ? Material.BEDROCK : y < FLOOR - 3 ? Material.STONE
                : y < FLOOR ? Material.DIRT : y == FLOOR ? Material.GRASS_BLOCK : Material.AIR;
        return floor.createBlockData();
    }

    /** Sets the data there, loading its chunk; a new material drops what the old block kept. */
    void set(int x, int y, int z, BlockData data) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) {
            return;
        }
        if (data(x, y, z).getMaterial() != data.getMaterial()) {
            tiles.remove(key(x, y, z));
        }
        blocks.put(key(x, y, z), data.clone());
    }

    /** A copy of the sign text there, or null when none was written. */
    StandInSign.Text signText(int x, int y, int z) {
        return tiles.get(key(x, y, z)) instanceof StandInSign.Text text ? text.copy() : null;
    }

    void signText(int x, int y, int z, StandInSign.Text text) {
        tiles.put(key(x, y, z), text);
    }

    /** The container's inventory there, made the first time it is asked for. */
    Inventory inventory(int x, int y, int z, Supplier<Inventory> make) {
        return (Inventory) tiles.computeIfAbsent(key(x, y, z), k -> make.get());
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        loadChunk(x >> 4, z >> 4);
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public BlockData getBlockData(int x, int y, int z) {
        return data(x, y, z).clone();
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    // ---- Chunks

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return loaded.contains(chunkKey(x, z));
    }

    /** Loads the chunk, firing ChunkLoadEvent; false when it was loaded already. */
    public boolean loadChunk(int x, int z) {
        if (!loaded.add(chunkKey(x, z))) {
            return false;
        }
        Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(new StandInChunk(this, x, z)));
        return true;
    }

    /** False when it wasn't loaded. */
    public boolean unloadChunk(int x, int z) {
        return loaded.remove(chunkKey(x, z));
    }

    /** Loads the chunks a player there sees. */
    public void loadAround(Location location) {
        int x = location.getBlockX() >> 4;
        int z = location.getBlockZ() >> 4;
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                loadChunk(x + dx, z + dz);
            }
        }
    }

    /** Loads the chunk at once; the future is already complete. */
    @Override
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) {
        loadChunk(x, z);
        return CompletableFuture.completedFuture(new StandInChunk(this, x, z));
    }

    // ---- Entities

    void add(StandInEntity entity) {
        entities.add(entity);
    }

    void remove(StandInEntity entity) {
        entities.remove(entity);
    }

    @Override
    public Collection<Entity> getNearbyEntities(BoundingBox box) {
        List<Entity> found = new ArrayList<>();
        for (StandInEntity entity : entities) {
            if (entity.getBoundingBox().overlaps(box)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return getNearbyEntities(new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z));
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return new StandInItem(location, item);
    }

    /** Dropped as a block drops it: in the middle of the block. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return new StandInItem(new Location(this, location.getBlockX() + 0.5, location.getBlockY() + 0.5,
                location.getBlockZ() + 0.5), item);
    }

    // ---- What the console does

    /**
     * Lit TNT blows up there: item frames and paintings in reach come off (HangingBreakEvent), then
     * an EntityExplodeEvent lists the blocks in reach that aren't air, bedrock or barrier, and those
     * still listed when no handler cancelled it become air.
     *
     * @return how many blocks were destroyed
     */
    public int explode(double x, double y, double z, double radius) {
        Location center = new Location(this, x, y, z);
        StandInPrimedTnt tnt = new StandInPrimedTnt(center);
        for (Entity entity : getNearbyEntities(center, radius, radius, radius)) {
            if (entity instanceof Hanging hanging && entity.getLocation().distanceSquared(center) <= radius * radius) {
                HangingBreakEvent event = new HangingBreakEvent(hanging, HangingBreakEvent.RemoveCause.EXPLOSION);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    hanging.remove();
                }
            }
        }
        List<Block> reached = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        int bx = (int) Math.floor(x);
        int by = (int) Math.floor(y);
        int bz = (int) Math.floor(z);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    double cx = bx + dx + 0.5 - x;
                    double cy = by + dy + 0.5 - y;
                    double cz = bz + dz + 0.5 - z;
                    Material type = data(bx + dx, by + dy, bz + dz).getMaterial();
                    if (cx * cx + cy * cy + cz * cz <= radius * radius && !type.isAir()
                            && type != Material.BEDROCK && type != Material.BARRIER) {
                        reached.add(getBlockAt(bx + dx, by + dy, bz + dz));
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(tnt, reached);
        Bukkit.getPluginManager().callEvent(event);
        tnt.remove();
        if (event.isCancelled()) {
            return 0;
        }
        for (Block block : event.blockList()) {
            block.setType(Material.AIR, false);
        }
        return event.blockList().size();
    }

    /** The block's data as text, and for a sign its lines, a side a line, and whether it is waxed. */
    public String describe(int x, int y, int z) {
        BlockData data = data(x, y, z);
        StringBuilder text = new StringBuilder(data.getAsString());
        if (StandInBlockState.of(this, x, y, z, data) instanceof StandInSign sign) {
            if (sign.isWaxed()) {
                text.append(" (waxed)");
            }
            for (Side side : Side.values()) {
                List<Component> lines = sign.getSide(side).lines();
                if (side == Side.FRONT || lines.stream().anyMatch(line -> !line.equals(Component.empty()))) {
                    text.append("\n  ").append(side.name().toLowerCase()).append(": ").append(lines.stream()
                            .map(PlainTextComponentSerializer.plainText()::serialize)
                            .collect(Collectors.joining(" | ")));
                }
            }
        }
        return text.toString();
    }

    /**
     * Sets the block from text such as minecraft:oak_sign[rotation=8], firing nothing.
     *
     * @throws IllegalArgumentException when the text isn't block data
     */
    public BlockData set(int x, int y, int z, String data) {
        BlockData parsed = StandInBlockData.parse(data);
        set(x, y, z, parsed);
        return parsed;
    }

    // ---- The world

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
