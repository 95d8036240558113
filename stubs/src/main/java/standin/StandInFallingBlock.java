// Stand-in for the Paper server: a block falling, from where it started.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.FallingBlock;

public final class StandInFallingBlock extends StandInEntity implements FallingBlock {

    private final Location origin;

    public StandInFallingBlock(Location at) {
        super(UUID.randomUUID(), at, 0.98, 0.98);
        this.origin = at.clone();
    }

    @Override
    public Location getOrigin() {
        return origin.clone();
    }
}
