// Stand-in for the Bukkit API: a player's own inventory, with the hotbar slot in hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
