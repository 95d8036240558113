// Stand-in for the Paper server: lit TNT.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.TNTPrimed;

public final class StandInPrimedTnt extends StandInEntity implements TNTPrimed {

    public StandInPrimedTnt(Location at) {
        super(UUID.randomUUID(), at, 0.98, 0.98);
    }
}
