package co.callavan.xplots.setup;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Layout;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.SignPlacement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Turns a detected {@link Layout} into fields and plots: reports the problems
 * that would make one unbuildable, places signs, defines regions, and captures
 * reset snapshots.
 *
 * <p>Previewing is here too, using the same configured {@link SignPlacement}
 * that builds the signs.
 */
public final class Builder {
  /** The most plots one field may have. */
  public static final int MAX_PLOTS = 4096;

  /** Allowed field names. */
  public static final Pattern NAME = Pattern.compile("[a-z0-9_]{1,24}");

  private final XPlots plugin;
  private int lastFieldId;

  public Builder(XPlots plugin, int lastFieldId) {
    this.plugin = plugin;
    this.lastFieldId = lastFieldId;
  }

  /**
   * Start showing a layout's plot edges and sign spots to a player. The returned
   * handle is passed to {@link #stopPreview} to end it.
   */
  public Object preview(Player player, String world, Layout layout) {
    // The handle is typed Object. stopPreview ignores anything that isn't one it made, null
    // included.
    return new Preview(plugin, player, world, layout,
        plugin.config().signs().placement());
  }

  public void stopPreview(Object preview) {
    if (preview instanceof Preview p) {
      p.stop();
    }
  }

  /** The reason a field can't be built there, or {@code null} if it can. */
  public String problem(String name, String world, Layout layout) {
    // Checked first. An empty name or one over 24 characters fails here.
    if (!NAME.matcher(name).matches()) {
      return "Field names are up to 24 lowercase letters, digits and _.";
    }
    if (plugin.plots().field(name) != null) {
      return "There's already a field called " + name + ".";
    }
    if (layout == null) {
      return "Not even one plot of that size fits in the selection.";
    }
    // Exactly 4096 plots is still allowed.
    if (layout.count() > MAX_PLOTS) {
      return layout.count() + " plots is more than the " + MAX_PLOTS
          + " a field can have. Check the plot size.";
    }
    // Only the layout's whole area is tested, not each planned plot.
    return overlap(world, layout.area());
  }

  /**
   * A message if a footprint touches another field or plot in the same world,
   * otherwise {@code null}.
   */
  private String overlap(String world, Box footprint) {
    for (Field existing : plugin.plots().fields()) {
      if (!existing.world().equals(world)) {
        continue;
      }
      // Plots outside the field's area are caught by the per-plot check below.
      if (existing.layout().area().overlapsColumns(footprint)) {
        return "That overlaps the field " + existing.name() + ".";
      }
      // Each plot is compared on its own, by columns only.
      for (Plot plot : existing.plots()) {
        if (plot.box().overlapsColumns(footprint)) {
          return "That overlaps the plot " + plot.id() + ".";
        }
      }
    }
    return null;
  }

  /** Create the field and defer {@code afterReset} until every snapshot is built. */
  public Field createField(String name, World world, Layout layout, Runnable afterReset) {
    // Ids count up from the value given to the constructor and are never reused here: built with
    // 7, the next field gets 8, even if field 7 was deleted.
    Field field = new Field(++lastFieldId, name, world.getName(), layout);

    SignPlacement signs = field.signPlacement(plugin.config().signs().placement());
    for (Layout.Spot spot : layout.spots(signs)) {
      field.add(new Plot(field, spot.number(), spot.box(), spot.signX(), spot.signY(),
          spot.signZ(), spot.facing()));
    }

    plugin.plots().index(field);
    plugin.store().saveField(field);

    // One region covers the whole layout area. Plots inside it get no region of their own, which
    // createPlot and both delete methods rely on.
    plugin.regions().define(field.regionId(), world, layout.area());
    plugin.protectionChanged();

    // Signs are placed only once the snapshots are captured.
    var plots = field.plots();
    // afterReset runs only after every plot's sign has been placed.
    plugin.resets().capture(plots, () -> {
      for (Plot plot : plots) {
        plugin.signs().place(plot);
      }
      afterReset.run();
    });
    return field;
  }

  /** Undo {@link #createField}: remove the signs, the regions and the stored rows. */
  public void deleteField(Field field) {
    // If the world isn't loaded, signs, index entries and stored rows are still removed; only the
    // regions are left.
    World world = Bukkit.getWorld(field.world());
    for (Plot plot : field.plots()) {
      plugin.signs().remove(plot);
      // Only plots outside the field's area have a region of their own.
      if (world != null && !field.layout().area().overlapsColumns(plot.box())) {
        // This id must match the one createPlot defines.
        plugin.regions().remove(field.regionId() + "-" + plot.number(), world);
      }
    }
    if (world != null) {
      plugin.regions().remove(field.regionId(), world);
    }
    plugin.plots().remove(field);
    plugin.store().deleteField(field);
    plugin.expiry().reschedule();
    plugin.protectionChanged();
  }

  /**
   * The reason {@code box} can't be a loose plot of {@code field}, or null.
   * It must be in the field's world, at most 256 blocks across, and must not
   * overlap another field or any plot.
   */
  public String plotProblem(Field field, String world, Box box) {
    if (!field.world().equals(world)) {
      return "That's in another world from " + field.name() + ".";
    }
    // 256 is allowed, 257 is not.
    if (box.width() > 256 || box.depth() > 256) {
      return "A plot can be at most 256 blocks across.";
    }
    for (Field existing : plugin.plots().fields()) {
      if (!existing.world().equals(world)) {
        continue;
      }
      // Unlike overlap(), the field's own area is allowed, so a loose plot may sit inside it.
      // Every existing plot, the field's own included, still blocks it.
      if (existing != field && existing.layout().area().overlapsColumns(box)) {
        return "That overlaps the field " + existing.name() + ".";
      }
      for (Plot other : existing.plots()) {
        if (other.box().overlapsColumns(box)) {
          return "That overlaps the plot " + other.id() + ".";
        }
      }
    }
    return null;
  }

  /** Turn a box into one loose plot of the field. */
  public Plot createPlot(Field field, World world, Box box) {
    SignPlacement signs = field.signPlacement(plugin.config().signs().placement());
    // This is the same call as the fallback in placeSigns, so a later placeSigns leaves this sign
    // where it is.
    SignPlacement.Spot spot = signs.place(box, BlockFace.SOUTH, true);

    // One block above the plot's floor, but never above its top.
    int signY = Math.min(box.minY() + 1, box.maxY());
    Plot plot = new Plot(field, field.nextNumber(), box, spot.x(), signY, spot.z(), spot.facing());

    plugin.plots().add(plot);
    plugin.store().savePlot(plot);

    // A plot inside the field's area is already covered by the field's region.
    if (!field.layout().area().overlapsColumns(box)) {
      // This is the same id that deletePlot and deleteField remove.
      plugin.regions().define(field.regionId() + "-" + plot.number(), world, box);
    }

    // The sign is placed once the reset snapshot is captured.
    plugin.resets().capture(List.of(plot), () -> plugin.signs().place(plot));
    return plot;
  }

  /**
   * Move every plot's sign to where the current setting puts it, redrawing only
   * the signs whose position or facing changed. Returns how many moved.
   */
  public int placeSigns(Field field) {
    SignPlacement signs = field.signPlacement(plugin.config().signs().placement());

    // Reuse the layout's planned positions when the plot still matches its plan.
    Map<Integer, Layout.Spot> planned = new HashMap<>();
    for (Layout.Spot spot : field.layout().spots(signs)) {
      planned.put(spot.number(), spot);
    }
    int moved = 0;
    for (Plot plot : field.plots()) {
      int x, z;
      BlockFace facing;
      Layout.Spot spot = planned.get(plot.number());
      // A plot whose box no longer equals its plan, or a loose plot, falls back to the general
      // placement.
      if (spot != null && spot.box().equals(plot.box())) {
        x = spot.signX();
        z = spot.signZ();
        facing = spot.facing();
      } else {
        SignPlacement.Spot general = signs.place(plot.box(), BlockFace.SOUTH, true);
        x = general.x();
        z = general.z();
        facing = general.facing();
      }
      // The height comes from the box, as in createPlot, never from the plan.
      int y = Math.min(plot.box().minY() + 1, plot.box().maxY());

      if (x == plot.signX() && y == plot.signY() && z == plot.signZ()
          && facing == plot.signFacing()) {
        continue;
      }
      // The old sign goes before moveSign changes the stored position, and the new one is placed
      // only after the move is saved.
      plugin.signs().remove(plot);
      plugin.plots().moveSign(plot, x, y, z, facing);
      plugin.store().savePlot(plot);
      plugin.signs().place(plot);
      moved++;
    }
    return moved;
  }

  /**
   * Undo createPlot. Without a loaded world, the plot's own region is left in place.
   */
  public void deletePlot(Plot plot) {
    World world = Bukkit.getWorld(plot.field().world());
    plugin.signs().remove(plot);
    if (world != null && !plot.field().layout().area().overlapsColumns(plot.box())) {
      plugin.regions().remove(plot.field().regionId() + "-" + plot.number(), world);
    }
    plugin.plots().remove(plot);
    plugin.store().deletePlot(plot);
    plugin.expiry().reschedule();
  }
}
