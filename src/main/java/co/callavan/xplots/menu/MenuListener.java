package co.callavan.xplots.menu;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.core.ListenerModule;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Makes menus work: a click on a button runs its action, and nothing can be taken out of a menu or
 * put into one.
 */
public final class MenuListener extends ListenerModule {

  public MenuListener(final XPlots plugin) {
    super(plugin);
  }

  @EventHandler
  public void onClick(final InventoryClickEvent event) {
    if (!(event.getInventory().getHolder() instanceof Menu menu)) {
      return;
    }
    // Clicks in the player's own inventory are cancelled too, so a shift-click can't move an item
    // into the menu.
    event.setCancelled(true);
    if (event.getClickedInventory() != menu.getInventory()
        || !(event.getWhoClicked() instanceof Player player)) {
      return;
    }
    final Consumer<Player> action = menu.action(event.getRawSlot());
    if (action != null) {
      // Actions close and open inventories, which the server only allows once the click is over.
      Bukkit.getScheduler().runTask(plugin, () -> action.accept(player));
    }
  }

  @EventHandler
  public void onDrag(final InventoryDragEvent event) {
    if (!(event.getInventory().getHolder() instanceof Menu menu)) {
      return;
    }
    // Raw slots below the menu's size are the menu's own; the rest are the player's inventory.
    for (final int slot : event.getRawSlots()) {
      if (slot < menu.getInventory().getSize()) {
        event.setCancelled(true);
        return;
      }
    }
  }
}
