// Stand-in for the Paper server: the state of a block that keeps more than its data.
package standin;

import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;

public class StandInTileState extends StandInBlockState implements TileState {

    StandInTileState(StandInWorld world, int x, int y, int z, BlockData data) {
        super(world, x, y, z, data);
    }
}
