// Stand-in for the Paper server: an item stack lying on the ground.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInItem extends StandInEntity implements Item {

    private final ItemStack stack;

    public StandInItem(Location at, ItemStack stack) {
        super(UUID.randomUUID(), at, 0.25, 0.25);
        this.stack = stack.clone();
    }

    @Override
    public String toString() {
        return super.toString() + " " + stack;
    }
}
