// Stand-in for the Bukkit API: an entity with an inventory and the menu it has open.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open menu above the entity's own inventory; with none open, its crafting grid. */
    InventoryView getOpenInventory();
}
