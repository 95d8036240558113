// Stand-in for the Paper server: an item frame or painting hung in a block.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Hanging;

public final class StandInHanging extends StandInEntity implements Hanging {

    public StandInHanging(Location at) {
        super(UUID.randomUUID(), at, 0.75, 0.75);
    }
}
