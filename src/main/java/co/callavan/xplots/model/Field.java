package co.callavan.xplots.model;

import co.callavan.xplots.config.XPConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.BlockFace;

/**
 * A block of plots laid out as one grid. The layout is computed from the
 * field's working area and the per plot size; plots numbered past the grid
 * are kept apart and widen the field's bounds when they join.
 */
public final class Field {

    /** Answer for a position inside the field that belongs to no plot. */
    public static final Plot PATH = new Plot(null, 0, new Box(0, 0, 0, 0, 0, 0), 0, 0, 0, BlockFace.SELF);

    private final int id;
    private final String name;
    private final String world;
    private final Layout layout;
    /**
     * The grid's plots, indexed by number minus one. Null where no plot
     * holds that number.
     */
    private final Plot[] grid;
    /** Plots numbered past the grid; checked before the grid. */
    private final List<Plot> custom = new ArrayList<>();
    /** Overrides of single settings for this field. */
    private final Map<String, String> overrides = new TreeMap<>();
    private XPConfig.PlotSettings settingsBase;
    private XPConfig.PlotSettings settings;
    private String warp;
    private Box bounds;

    public Field(int id, String name, String world, Layout layout) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.layout = layout;
        this.grid = new Plot[layout.count()];
        this.bounds = layout.area();
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String world() {
        return world;
    }

    public Layout layout() {
        return layout;
    }

    /**
     * Which plot stands at a block, PATH when the block is in the field but in
     * no plot, null when the position is not in the field at all.
     */
    public Plot locate(int x, int y, int z) {
        // The bounds include every custom plot, so a column outside them lies outside the field
        // altogether.
        if (!bounds.containsColumn(x, z)) return null;
        // Custom plots may sit outside the layout's area, so they are checked before the area
        // test. A column inside one but above or below its height gives PATH, not any grid plot
        // there.
        for (int i = 0, n = custom.size(); i < n; i++) {
            var plot = custom.get(i);
            if (plot.box().containsColumn(x, z)) return y >= plot.box().minY() && y <= plot.box().maxY() ? plot : PATH;
        }
        // The column is within the widened bounds but in neither a custom plot nor the grid's
        // area.
        if (!layout.area().containsColumn(x, z)) return null;
        var number = layout.numberAt(x, z);
        // numberAt gives 0 on a path. An empty grid slot also answers PATH.
        var plot = number == 0 ? null : grid[number - 1];
        return plot != null && y >= plot.box().minY() && y <= plot.box().maxY() ? plot : PATH;
    }

    /** A box that contains the layout's area and every plot past the grid. */
    public Box bounds() {
        return bounds;
    }

    public void add(Plot plot) {
        // Numbers from 1 to grid.length fill the array, and a number of zero or less would throw.
        // Higher numbers are custom and widen the bounds. Removing a plot never shrinks them.
        if (plot.number() <= grid.length) grid[plot.number() - 1] = plot;
        else {
            custom.add(plot);
            var b = plot.box();
            bounds = new Box(Math.min(bounds.minX(), b.minX()), Math.min(bounds.minY(), b.minY()), Math.min(bounds.minZ(), b.minZ()),
                    Math.max(bounds.maxX(), b.maxX()), Math.max(bounds.maxY(), b.maxY()), Math.max(bounds.maxZ(), b.maxZ()));
        }
    }

    public void remove(Plot plot) {
        // The grid slot is only cleared when it holds this very plot. Otherwise the plot is looked
        // for among the custom ones.
        if (plot.number() <= grid.length && grid[plot.number() - 1] == plot) grid[plot.number() - 1] = null;
        else custom.remove(plot);
    }

    public List<Plot> plots() {
        var all = new ArrayList<Plot>(grid.length + custom.size());
        for (var plot : grid) if (plot != null) all.add(plot);
        all.addAll(custom);
        return all;
    }

    /** The next plot number: one past the grid and every plot numbered beyond it. */
    public int nextNumber() {
        // Starts from the grid's length, so a new number never takes a grid slot, even an empty
        // one. With a grid of 12 and a custom plot 15, the answer is 16.
        int next = grid.length;
        for (var plot : custom) next = Math.max(next, plot.number());
        return next + 1;
    }

    public Map<String, String> overrides() {
        return Collections.unmodifiableMap(overrides);
    }

    /** Overrides one setting of this field. Null clears it. */
    public void override(String key, String value) {
        if (value == null) overrides.remove(key);
        else overrides.put(key, value);
        // Drops the cached settings so that the next call rebuilds them.
        settings = null;
    }

    /**
     * The settings in force here: the given defaults with this field's
     * overrides applied on top. Cached and rebuilt when either changes.
     */
    public XPConfig.PlotSettings settings(XPConfig.PlotSettings defaults) {
        // Defaults are compared by identity. Any other defaults object, even an equal one,
        // triggers a rebuild.
        if (settings == null || settingsBase != defaults) {
            settings = Settings.apply(defaults, overrides);
            settingsBase = defaults;
        }
        return settings;
    }

    /** Where this field's signs go, this field's overrides over the defaults. */
    public SignPlacement signPlacement(SignPlacement defaults) {
        return SignPlacement.of(defaults, overrides);
    }

    public String warp() {
        return warp;
    }

    public void warp(String warp) {
        this.warp = warp;
    }

    /** The region id of this field. */
    public String regionId() {
        return "xplots-" + name;
    }

    @Override
    public String toString() {
        return name;
    }
}
