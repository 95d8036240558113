package co.callavan.xplots.hook;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.rent.Info;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI names, in two kinds.
 *
 * Things about the person want no plot near them, so they answer wherever the
 * person is. Things about the plot itself want to know which one, so they're
 * only filled in while the person is standing in one.
 */
public final class PlotPlaceholders extends PlaceholderExpansion {

  private final XPlots plugin;

  public PlotPlaceholders(final XPlots plugin) {
    this.plugin = plugin;
  }

  @Override
  public String getIdentifier() {
    return "xplots";
  }

  @Override
  public String getAuthor() {
    return "Acme Builders";
  }

  @Override
  public String getVersion() {
    return plugin.getPluginMeta().getVersion();
  }

  @Override
  public boolean persist() {
    // Keeps this expansion registered when PlaceholderAPI itself reloads.
    return true;
  }

  @Override
  public String onRequest(final OfflinePlayer player, final String params) {
    // With no person, none of these names can be answered, so each comes back empty.
    if (player == null) {
      return "";
    }
    try {
      return switch (params) {
        case "owned" -> Integer.toString(plugin.plots().owned(player.getUniqueId()).size());
        case "time_left" -> timeLeft(player);
        case "plot" -> {
          final Plot plot = here(player);
          yield plot == null ? "" : plot.id();
        }
        case "plot_owner" -> {
          final Plot plot = here(player);
          yield plot == null || plot.lease() == null ? "" : plot.lease().ownerName();
        }
        // Null tells PlaceholderAPI the name isn't one of ours, so the text is left as written.
        default -> null;
      };
    } catch (final RuntimeException exception) {
      return "";
    }
  }

  /**
   * How long the soonest-expiring plot a person owns has left, or nothing if
   * they own none.
   */
  private String timeLeft(final OfflinePlayer player) {
    long earliest = Long.MAX_VALUE;
    for (final Plot plot : List.copyOf(plugin.plots().owned(player.getUniqueId()))) {
      earliest = Math.min(earliest, plot.lease().expires());
    }
    // Long.MAX_VALUE still standing means no plots were owned. A lease already past its end shows
    // as zero, not a negative time.
    return earliest == Long.MAX_VALUE
        ? ""
        : Info.time(Math.max(0, earliest - System.currentTimeMillis()));
  }

  private Plot here(final OfflinePlayer player) {
    final Player online = player.getPlayer();
    if (online == null) {
      return null;
    }
    final var location = online.getLocation();
    final Plot plot = plugin.plots().at(
        location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    // The path between plots counts as no plot.
    return plot == Field.PATH ? null : plot;
  }
}
