// Stand-in for the Paper server: a lectern's state.
package standin;

import org.bukkit.block.Lectern;
import org.bukkit.block.data.BlockData;

public final class StandInLectern extends StandInTileState implements Lectern {

    StandInLectern(StandInWorld world, int x, int y, int z, BlockData data) {
        super(world, x, y, z, data);
    }
}
