// Stand-in for the Paper server: a copy of a block's data, written back on update.
package standin;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandInBlockState implements BlockState {

    /** Null for a state made from block data alone, standing nowhere. */
    final StandInWorld world;
    final int x;
    final int y;
    final int z;
    private final BlockData data;

    StandInBlockState(StandInWorld world, int x, int y, int z, BlockData data) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.data = data.clone();
    }

    /** The state of the data's kind: a sign's, a container's, another tile's, or a plain one. */
    static StandInBlockState of(StandInWorld world, int x, int y, int z, BlockData data) {
        Material type = data.getMaterial();
        if (Tag.ALL_SIGNS.isTagged(type)) {
            return new StandInSign(world, x, y, z, data);
        }
        if (StandInContainer.size(type) > 0) {
            return new StandInContainer(world, x, y, z, data);
        }
        if (type == Material.LECTERN) {
            return new StandInLectern(world, x, y, z, data);
        }
        if (type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD) {
            return new StandInTileState(world, x, y, z, data);
        }
        return new StandInBlockState(world, x, y, z, data);
    }

    boolean placed() {
        return world != null;
    }

    @Override
    public Block getBlock() {
        if (!placed()) {
            throw new IllegalStateException("The state isn't placed");
        }
        return world.getBlockAt(x, y, z);
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!placed()) {
            throw new IllegalStateException("The state isn't placed");
        }
        BlockData now = world.data(x, y, z);
        if (now.getMaterial() != data.getMaterial() && !force) {
            return false;
        }
        if (!now.equals(data)) {
            // applyPhysics is ignored: the data is written with no physics or neighbour updates,
            // where Paper applies them when it is true.
            world.set(x, y, z, data);
        }
        return true;
    }
}
