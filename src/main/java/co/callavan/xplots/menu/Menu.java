/*
 * Builds chest inventories whose holder is the menu itself, so code that sees an inventory can get
 * back to its Menu and ask action(slot) which Consumer a click should run. A menu is put together
 * by placing items with set, then fill pads the leftover empty slots, so fill must come after
 * every set or it would take button slots. The static item helper turns a config button into an
 * unitalicised item with every item flag set.
 */
package co.callavan.xplots.menu;

import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A chest menu that holds its own inventory and the action behind each slot.
 */
public final class Menu implements InventoryHolder {

  private final Inventory inventory;
  /**
   * Maps a slot index to its click action. A slot set with a null action gets no entry, and
   * neither do filler slots, so action() returns null for both.
   */
  private final Map<Integer, Consumer<Player>> actions = new HashMap<>();

  Menu(final int rows, final String title, final TagResolver... placeholders) {
    // rows * 9 gives the chest size, so 3 rows make 27 slots. The title is rendered with the same
    // placeholders the buttons use.
    inventory = Bukkit.createInventory(this, rows * 9, Message.of(title).render(placeholders));
  }

  @Override
  public Inventory getInventory() {
    return inventory;
  }

  void set(final int slot, final ItemStack item, final Consumer<Player> action) {
    inventory.setItem(slot, item);
    if (action != null) {
      actions.put(slot, action);
    }
  }

  void fill(final Material material) {
    // AIR or a material that isn't an item can't be placed as a stack, so in that case the menu is
    // left unfilled.
    if (material == Material.AIR || !material.isItem()) {
      return;
    }
    final ItemStack filler = new ItemStack(material);
    final ItemMeta meta = filler.getItemMeta();
    meta.setHideTooltip(true);
    filler.setItemMeta(meta);
    for (int slot = 0; slot < inventory.getSize(); slot++) {
      // Only empty slots get the filler, so buttons placed earlier stay put, and the filler slots
      // have no action.
      if (inventory.getItem(slot) == null) {
        inventory.setItem(slot, filler);
      }
    }
  }

  Consumer<Player> action(final int slot) {
    return actions.get(slot);
  }

  /**
   * Builds a button's item, rendering its name and lore with the given
   * placeholders.
   */
  static ItemStack item(final XPConfig.Button button, final TagResolver... placeholders) {
    // A configured material that isn't an item falls back to paper, so the button still shows.
    final var material = button.material().isItem() ? button.material() : Material.PAPER;
    final ItemStack item = new ItemStack(material);
    final ItemMeta meta = item.getItemMeta();
    meta.displayName(plain(Message.of(button.name()).render(placeholders)));
    final List<Component> lore = new ArrayList<>(button.lore().size());
    for (final String line : button.lore()) {
      lore.add(plain(Message.of(line).render(placeholders)));
    }
    meta.lore(lore);
    // Every item flag is added, which hides whatever attribute or enchantment lines the material
    // would otherwise list.
    meta.addItemFlags(ItemFlag.values());
    item.setItemMeta(meta);
    return item;
  }

  private static Component plain(final Component name) {
    // Item names and lore render italic by default. Setting italic off only where the text left it
    // unset keeps any italics the config asked for.
    return name.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
  }
}
