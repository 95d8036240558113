// Stand-in for the Bukkit API: what owns an inventory (a menu, a chest).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
