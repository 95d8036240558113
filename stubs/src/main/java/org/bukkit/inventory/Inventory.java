// Stand-in for the Bukkit API: slots of items; an empty slot holds null.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {

    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /** Fills matching stacks, then empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** The slots items are put into (for a player, not the armour and off hand). */
    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    InventoryHolder getHolder();
}
