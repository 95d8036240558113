// Stand-in for the Paper server: the state of a block holding items (chests, barrels, dispensers);
// its inventory is the block's own.
package standin;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class StandInContainer extends StandInTileState implements InventoryHolder {

    private final Inventory inventory;

    StandInContainer(StandInWorld world, int x, int y, int z, BlockData data) {
        super(world, x, y, z, data);
        this.inventory = placed() ? world.inventory(x, y, z, this::make) : make();
    }

    /** Slots a container of that material holds; 0 for a block that isn't one. */
    static int size(Material type) {
        return switch (type) {
            case CHEST, TRAPPED_CHEST, BARREL -> 27;
            case DISPENSER, DROPPER -> 9;
            case HOPPER -> 5;
            case FURNACE -> 3;
            default -> 0;
        };
    }

    private Inventory make() {
        String name = getType().name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return new StandInInventory(this, size(getType()), Component.text(Character.toUpperCase(name.charAt(0))
                + name.substring(1)));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
