// Stand-in for the Paper server: a chunk of a stand-in world, by its coordinates.
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;

public record StandInChunk(StandInWorld world, int x, int z) implements Chunk {

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }
}
