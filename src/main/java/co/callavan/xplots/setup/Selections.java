/*
 * Keeps each player's two picked corners in memory, keyed by a string, and makes and recognizes
 * the wand item. corner stores a point as the first or second corner and clears both when the
 * world changes, so a selection never mixes worlds. The wand is marked by a byte in its persistent
 * data under a plugin-scoped key. isWand checks for that mark as well as the material.
 */
package co.callavan.xplots.setup;

import co.callavan.xplots.model.Box;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/** Two corners per player, kept in memory, and the wand item that picks them. */
public final class Selections {
  public static final class Selection {
    String world;
    int[] first;
    int[] second;

    /** The selected box, or null until both corners are picked in one world. */
    public Box box() {
      // The corners are passed in the order they were picked, whichever one is smaller.
      return first != null && second != null
          ? Box.of(first[0], first[1], first[2], second[0], second[1], second[2])
          : null;
    }

    public String world() {
      return world;
    }
  }

  private final NamespacedKey wandKey;
  private final Map<String, Selection> selections = new HashMap<>();

  public Selections(Plugin plugin) {
    this.wandKey = new NamespacedKey(plugin, "wand");
  }

  public ItemStack wand() {
    ItemStack stack = new ItemStack(Material.BLAZE_ROD);
    ItemMeta meta = stack.getItemMeta();
    meta.displayName(Component.text("xPlots wand", NamedTextColor.GOLD)
        .decoration(TextDecoration.ITALIC, false));
    meta.lore(List.of(
        line("Left click: first corner"),
        line("Right click: second corner"),
        line("Sneak + right click: move the nearest sign here"),
        line("Sneak + left click: a plot's staff menu")));
    meta.getPersistentDataContainer().set(wandKey, PersistentDataType.BYTE, (byte) 1);
    meta.setEnchantmentGlintOverride(true);
    stack.setItemMeta(meta);
    return stack;
  }

  private static Component line(String text) {
    return Component.text(text, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false);
  }

  public boolean isWand(ItemStack stack) {
    // A blaze rod with the same name but without the key is still rejected.
    if (stack == null || stack.getType() != Material.BLAZE_ROD || !stack.hasItemMeta()) {
      return false;
    }
    return stack.getItemMeta().getPersistentDataContainer().has(wandKey, PersistentDataType.BYTE);
  }

  /** Record a corner and return the selection, which may not be finished yet. */
  public Selection corner(String who, int which, String world, int x, int y, int z) {
    Selection selection = selections.computeIfAbsent(who, k -> new Selection());
    // A first click, or a click in another world, drops both old corners; a first corner in one
    // world followed by a second in another leaves only the second, so box stays null.
    if (!world.equals(selection.world)) {
      selection.first = selection.second = null;
      selection.world = world;
    }
    int[] corner = {x, y, z};
    // Any value other than 1 sets the second corner.
    if (which == 1) {
      selection.first = corner;
    } else {
      selection.second = corner;
    }
    return selection;
  }

  public Selection get(String who) {
    return selections.get(who);
  }

  public void forget(String who) {
    selections.remove(who);
  }
}
