// Stand-in for the Paper server: an inventory kept in an array (menus, chests, and players' own).
package standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] slots;
    /** Slots from 0 that items are added to. */
    private final int storage;

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this(holder, size, size, title);
    }

    StandInInventory(InventoryHolder holder, int size, int storage, Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
        this.storage = storage;
    }

    public Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        // Stored as a copy; an empty stack leaves the slot empty.
        slots[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storage && amount > 0; slot++) {
                if (item.isSimilar(slots[slot]) && slots[slot].getAmount() < max) {
                    int put = Math.min(amount, max - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + put);
                    amount -= put;
                }
            }
            for (int slot = 0; slot < storage && amount > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item.clone();
                    slots[slot].setAmount(Math.min(amount, max));
                    amount -= slots[slot].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(slots, storage);
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        // Items past the storage slots are ignored here, where Paper rejects an array longer than
        // the storage with IllegalArgumentException.
        for (int slot = 0; slot < storage; slot++) {
            setItem(slot, slot < items.length ? items[slot] : null);
        }
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** A player's own: 36 storage slots (0 to 8 the hotbar), then armour and the off hand. */
    public static final class OfPlayer extends StandInInventory implements PlayerInventory {

        private int held;

        public OfPlayer(InventoryHolder player) {
            super(player, 41, 36, Component.text("Inventory"));
        }

        @Override
        public int getHeldItemSlot() {
            return held;
        }

        @Override
        public void setHeldItemSlot(int slot) {
            // Any number is kept here; Paper rejects a slot outside the hotbar, 0 to 8.
            held = slot;
        }
    }
}
