// Stand-in for the Paper server: an armour stand.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

public final class StandInArmorStand extends StandInEntity implements ArmorStand {

    public StandInArmorStand(Location at) {
        super(UUID.randomUUID(), at, 0.5, 1.975);
    }
}
