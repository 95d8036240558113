/*
 * Builds and opens each xPlots chest menu, placing config-supplied buttons at fixed slots and
 * attaching click actions that call into the rentals, plots, resets, signs and teleports services.
 * The menus chain into each other: the owner's plot menu leads to the members, picker and abandon
 * menus, and many actions reopen a menu after they run so it shows the new state. The owner menus
 * recheck ownership each time they are built, and the member add and remove actions recheck it
 * again at click time. Every menu is shown through open, which pads empty slots with the
 * configured filler first.
 */
package co.callavan.xplots.menu;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Places;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.rent.Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Every menu xPlots shows.
 *
 * The text of each button comes from the config; this only says where things
 * go and what they do.
 */
public final class Menus {

  private final XPlots plugin;

  public Menus(final XPlots plugin) {
    this.plugin = plugin;
  }

  private XPConfig.Menus config() {
    return plugin.config().menus();
  }

  /* ---------------------------------------------------------------- rent */

  public void rent(final Player player, final Plot plot) {
    final var language = config().rent();
    // The plot's rental info supplies the placeholders shared by the title and every button.
    final TagResolver[] tags = plugin.rentals().info(plot).placeholders();
    final Menu menu = new Menu(3, language.title(), tags);

    // The plot is captured when the menu is built, so clicking rents that plot no matter where the
    // buyer now stands.
    menu.set(11, Menu.item(language.confirm(), tags), buyer -> {
      buyer.closeInventory();
      plugin.rentals().rent(buyer, plot);
    });
    // Buttons given a null action are display only, and clicking them does nothing.
    menu.set(13, Menu.item(language.info(), tags), null);
    menu.set(15, Menu.item(language.cancel(), tags), HumanEntity::closeInventory);
    open(player, menu);
  }

  /* ---------------------------------------------------------------- list */

  public void mine(final Player player) {
    final List<Plot> owned = plugin.plots().owned(player.getUniqueId());
    // No plots sends a message, exactly one plot opens its menu directly, and more than one shows
    // the list.
    if (owned.isEmpty()) {
      plugin.config().messages().noPlots().send(player);
      return;
    }
    if (owned.size() == 1) {
      plot(player, owned.get(0));
      return;
    }
    list(player, owned);
  }

  private void list(final Player player, final List<Plot> owned) {
    final var language = config().list();
    // The list is a single chest of at most 54 slots, so plots past the 54th aren't shown.
    final int shown = Math.min(owned.size(), 54);
    // Rounds up to whole rows: 10 plots give (10+8)/9 = 2 rows, and 54 plots give 6.
    final Menu menu = new Menu((shown + 8) / 9, language.title());
    for (int index = 0; index < shown; index++) {
      final Plot plot = owned.get(index);
      menu.set(index, Menu.item(language.plot(), plugin.rentals().info(plot).placeholders()),
          holder -> plot(holder, plot));
    }
    open(player, menu);
  }

  /* ---------------------------------------------------------------- plot */

  public void plot(final Player player, final Plot plot) {
    // Rechecked on every open, because the pay, slot and back buttons reopen this menu and the
    // player may have lost the plot in the meantime.
    if (!plugin.rentals().owns(player, plot)) {
      plugin.config().messages().notYours().send(player);
      player.closeInventory();
      return;
    }
    final var language = config().plot();
    final XPConfig.PlotSettings settings = plugin.rentals().settings(plot);
    final Info info = plugin.rentals().info(plot);
    final TagResolver[] tags = info.placeholders();
    final Menu menu = new Menu(3, language.title(), tags);

    menu.set(4, Menu.item(language.info(), tags), null);

    // One button each for paying one, two or three periods ahead.
    for (int period = 1; period <= 3; period++) {
      final int periods = period;
      // Each rung overrides price and time with a multiple of one period. With a price of 100 per
      // period, the two-period button shows 200 and twice the period length.
      final TagResolver[] rung = info.placeholders(
          Placeholders.text("periods", periods),
          Placeholders.text("price", plugin.wallet().format(settings.price() * periods)),
          Placeholders.text("time", Info.time(settings.period().toMillis() * periods))
      );
      // The buttons land in slots 10, 11 and 12. When canPay refuses that many periods the payFull
      // text is shown instead, but clicking still calls payRent either way.
      menu.set(9 + period, Menu.item(
              plugin.rentals().canPay(plot, periods) ? language.pay() : language.payFull(), rung),
          holder -> {
            plugin.rentals().payRent(holder, plot, periods);
            // Reopening rebuilds the menu from scratch, so the new expiry and button states show.
            plot(holder, plot);
          });
    }

    menu.set(14, Menu.item(language.members(), tags), holder -> members(holder, plot));

    // The plot counts as full once its bought slots reach the setting's maximum. This only changes
    // the button text, since the click action is the same in both cases.
    final boolean full = plot.lease().slots() >= settings.maxSlots();
    final TagResolver[] slotTags = info.placeholders(
        Placeholders.text("price", info.slotPrice()),
        Placeholders.text("max-slots", settings.maxSlots())
    );
    menu.set(15, Menu.item(full ? language.slotsFull() : language.buySlot(), slotTags),
        holder -> {
          plugin.rentals().buySlot(holder, plot);
          plot(holder, plot);
        });

    menu.set(16, Menu.item(language.home(), tags), holder -> {
      holder.closeInventory();
      home(holder, plot);
    });
    menu.set(22, Menu.item(language.abandon(), tags), holder -> abandon(holder, plot));
    open(player, menu);
  }

  /* ------------------------------------------------------------- members */

  private void members(final Player player, final Plot plot) {
    if (!plugin.rentals().owns(player, plot)) {
      player.closeInventory();
      return;
    }
    final var language = config().members();
    final TagResolver[] tags = plugin.rentals().info(plot).placeholders();
    final Menu menu = new Menu(4, language.title(), tags);

    int slot = 0;
    for (final Map.Entry<UUID, String> member : plot.lease().members().entrySet()) {
      // Slots 0 to 26 fill the first three rows, so any members past the 27th are left out.
      if (slot >= 27) {
        break; // the last row holds the add and back buttons
      }
      final UUID who = member.getKey();
      final ItemStack head = head(Menu.item(language.member(),
          Placeholders.text("player", member.getValue())), who, member.getValue());
      // Ownership is checked again when the head is clicked, since it may have changed after the
      // menu opened. The member menu reopens either way.
      menu.set(slot++, head, holder -> {
        if (plugin.rentals().owns(holder, plot)) {
          plugin.rentals().removeMember(holder, plot, who);
        }
        members(holder, plot);
      });
    }

    menu.set(30, Menu.item(language.add(), tags), holder -> picker(holder, plot, 0));
    menu.set(32, Menu.item(language.back(), tags), holder -> plot(holder, plot));
    open(player, menu);
  }

  private void picker(final Player player, final Plot plot, final int requestedPage) {
    if (!plugin.rentals().owns(player, plot)) {
      player.closeInventory();
      return;
    }
    final var language = config().picker();
    final Lease lease = plot.lease();
    // Adding is refused once members fill every bought slot, and the player is sent back to the
    // member menu.
    if (lease.members().size() >= lease.slots()) {
      plugin.config().messages().slotsFull().send(player, Placeholders.text("plot", plot.id()));
      members(player, plot);
      return;
    }

    final List<Player> candidates = new ArrayList<>();
    for (final Player online : Bukkit.getOnlinePlayers()) {
      // The candidate list leaves out the viewer, players hidden from the viewer, and anyone the
      // lease already trusts.
      if (online != player && player.canSee(online) && !lease.trusts(online.getUniqueId())) {
        candidates.add(online);
      }
    }
    // Sorting by name, ignoring case, keeps the order the same between page clicks while the same
    // players are online.
    candidates.sort((first, second) -> first.getName().compareToIgnoreCase(second.getName()));

    // Fits 45 heads to a page, rounding up, with at least one page: 46 candidates give (46+44)/45
    // = 2 pages, and none give 1.
    final int pages = Math.max(1, (candidates.size() + 44) / 45);
    // The requested page is clamped into 0..pages-1, because players leaving between clicks can
    // shrink the page count.
    final int page = Math.max(0, Math.min(requestedPage, pages - 1));

    final Menu menu = new Menu(6, language.title());
    for (int slot = 0; slot < 45; slot++) {
      // The index continues across pages, so page 1 starts at candidate 45.
      final int index = page * 45 + slot;
      if (index >= candidates.size()) {
        break;
      }
      final Player candidate = candidates.get(index);
      final UUID candidateId = candidate.getUniqueId();
      final ItemStack head = Menu.item(language.player(),
          Placeholders.text("player", candidate.getName()));
      menu.set(slot, head(head, candidateId, candidate.getName()), holder -> {
        if (plugin.rentals().owns(holder, plot)) {
          // Only the id is captured, and it is resolved through getOfflinePlayer at click time, so
          // a player is still found after logging off.
          plugin.rentals().addMember(holder, plot, Bukkit.getOfflinePlayer(candidateId), false);
        }
        members(holder, plot);
      });
    }

    // Previous and next buttons appear only when such a page exists, in the bottom row's corners.
    if (page > 0) {
      menu.set(45, Menu.item(language.previous()), holder -> picker(holder, plot, page - 1));
    }
    menu.set(49, Menu.item(language.back()), holder -> members(holder, plot));
    if (page + 1 < pages) {
      menu.set(53, Menu.item(language.next()), holder -> picker(holder, plot, page + 1));
    }
    open(player, menu);
  }

  /* -------------------------------------------------------------- abandon */

  private void abandon(final Player player, final Plot plot) {
    final var language = config().abandon();
    final TagResolver[] tags = plugin.rentals().info(plot).placeholders();
    final Menu menu = new Menu(3, language.title(), tags);
    // Confirming closes the menu before abandoning the plot. Cancelling returns to the plot menu,
    // which rechecks ownership.
    menu.set(11, Menu.item(language.confirm(), tags), holder -> {
      holder.closeInventory();
      plugin.rentals().abandon(holder, plot);
    });
    menu.set(15, Menu.item(language.cancel(), tags), holder -> plot(holder, plot));
    open(player, menu);
  }

  /* ---------------------------------------------------------------- admin */

  public void admin(final Player player, final Plot plot) {
    final var language = config().admin();
    final TagResolver[] tags = plugin.rentals().info(plot).placeholders();
    final Menu menu = new Menu(3, language.title(), tags);

    menu.set(4, Menu.item(language.info(), tags), null);
    menu.set(11, Menu.item(language.home(), tags), holder -> {
      holder.closeInventory();
      // The field stores a world by name. If that world isn't loaded, the menu still closes but no
      // teleport happens.
      final var world = Bukkit.getWorld(plot.field().world());
      if (world != null) {
        holder.teleportAsync(Places.front(world, plot));
      }
    });
    menu.set(13, Menu.item(language.evict(), tags), holder -> {
      holder.closeInventory();
      // Ending is skipped for a plot that is already free, but the evicted message is sent either
      // way.
      if (!plot.isFree()) {
        plugin.rentals().end(plot);
      }
      holder.sendMessage(plugin.staffMessage(
          "Evicted <highlight>" + plot.id() + "</highlight>."));
    });
    menu.set(15, Menu.item(language.reset(), tags), holder -> {
      holder.closeInventory();
      // The sign update is handed to reset as a callback rather than run here.
      plugin.resets().reset(plot, () -> plugin.signs().update(plot));
      holder.sendMessage(plugin.staffMessage(
          "Putting <highlight>" + plot.id() + "</highlight> back as it was made."));
    });
    open(player, menu);
  }

  /* ------------------------------------------------------------ travelling */

  public void home(final Player player, final Plot plot) {
    // If the world isn't loaded, the player stays where they are and gets no message.
    final var world = Bukkit.getWorld(plot.field().world());
    if (world != null) {
      plugin.teleports().teleport(player, Places.front(world, plot));
    }
  }

  private void open(final Player player, final Menu menu) {
    // The filler goes in after every button, so it only takes slots that are still empty.
    menu.fill(config().filler());
    player.openInventory(menu.getInventory());
  }

  /**
   * Puts a player's profile on a skull item: their own if they're online,
   * otherwise one made from the id and the stored name.
   */
  private static ItemStack head(final ItemStack item, final UUID id, final String name) {
    // Only skull items get a profile. A button configured with any other material is returned
    // unchanged.
    if (item.getItemMeta() instanceof SkullMeta meta) {
      final Player online = Bukkit.getPlayer(id);
      // An online player's own profile is used when available. Offline members get a profile built
      // from the id and the stored name.
      meta.setPlayerProfile(online != null
          ? online.getPlayerProfile()
          : Bukkit.createProfile(id, name));
      item.setItemMeta(meta);
    }
    return item;
  }
}
