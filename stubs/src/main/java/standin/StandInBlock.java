// Stand-in for the Paper server: a block of a stand-in world, read and written where it stands.
package standin;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public final class StandInBlock implements Block {

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Material getType() {
        return world.data(x, y, z).getMaterial();
    }

    @Override
    public BlockData getBlockData() {
        return world.data(x, y, z).clone();
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored here: the data is written with no physics or neighbour updates,
        // where Paper runs them when it is true.
        world.set(x, y, z, type.createBlockData());
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        // Ignores applyPhysics in the same way.
        world.set(x, y, z, data);
    }

    @Override
    public BlockState getState() {
        return StandInBlockState.of(world, x, y, z, world.data(x, y, z));
    }

    @Override
    public BlockState getState(boolean useSnapshot) {
        // useSnapshot is ignored and the state is always a copy, where Paper gives a live state
        // for false.
        return getState();
    }

    @Override
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public boolean isReplaceable() {
        return getType().isReplaceable();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlock block && block.world == world && block.x == x && block.y == y
                && block.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StandInBlock{" + world.getName() + " " + x + " " + y + " " + z + "}";
    }
}
