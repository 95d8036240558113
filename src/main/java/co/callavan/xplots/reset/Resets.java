package co.callavan.xplots.reset;

import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Places;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.storage.Store;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;

/**
 * Captures plots into snapshots and restores plots from them. The work is
 * handed to the {@link Ticker}, which spreads it over several ticks.
 */
public final class Resets {
    private final Plugin plugin;
    private final Logger logger;
    private final Store store;
    private final Ticker ticker;

    /** Plots with a reset in progress. */
    private final Set<Plot> busy = new HashSet<>();

    /**
     * @param plugin the owning plugin, used for scheduling and logging
     * @param store where snapshots are saved and loaded
     * @param ticker runs the capture and restore jobs
     */
    public Resets(Plugin plugin, Store store, Ticker ticker) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.store = store;
        this.ticker = ticker;
    }

    /**
     * Whether a reset is in progress for the plot.
     * @param plot the plot in question
     * @return true while the plot is being reset
     */
    public boolean isBusy(Plot plot) {
        return busy.contains(plot);
    }

    /**
     * Captures every listed plot for later resets.
     * @param plots the plots to capture
     * @param then what's to do, once they are all done
     */
    public void capture(Collection<Plot> plots, Runnable then) {
        ticker.add(new Capture(new ArrayDeque<>(plots), then));
    }

    /**
     * Restores the plot from its saved snapshot. Does nothing if a reset is
     * already in progress for the plot.
     * @param plot the plot in question
     * @param then what's to do, once it's done with the job
     */
    public void reset(Plot plot, Runnable then) {
        // A plot stays in busy from here until its restore completes or is turned away below.
        // Asking again meanwhile returns at once, and that call's then never runs.
        if (!busy.add(plot)) {
            return;
        }

        // The block work happens on the main thread through main(). Only decoding happens in this
        // callback.
        store.loadSnapshot(plot, encoded -> {
            Snapshot snapshot = null;
            if (encoded != null) {
                try {
                    snapshot = Snapshot.decode(encoded);
                } catch (IOException jammed) {
                    logger.severe("Couldn't read " + plot.id() + "'s saved blocks (" + jammed.getMessage()
                            + "), so it was left as it is.");
                }
            }

            // This is an effectively final copy, so the lambda below can capture it.
            Snapshot found = snapshot;
            main(() -> {
                World world = Bukkit.getWorld(plot.field().world());
                // No snapshot, an unloaded world and a size mismatch each release the plot and
                // still run then. Only the size mismatch is logged here.
                if (found == null || world == null || !matches(found, plot.box())) {
                    if (found != null && world != null) {
                        logger.warning(plot.id()
                                + "'s saved blocks are a different size from the plot, so it was left as it is.");
                    }
                    busy.remove(plot);
                    then.run();
                    return;
                }

                ticker.add(new Restore(world, plot, found, then));
            });
        });
    }

    /**
     * Only the dimensions are compared. A snapshot taken at another position still matches if its
     * size is the same.
     */
    private static boolean matches(Snapshot snapshot, Box box) {
        return snapshot.width() == box.width()
                && snapshot.height() == box.height()
                && snapshot.depth() == box.depth();
    }

    /** Runs the task on the main thread, if the plugin is still enabled. */
    private void main(Runnable task) {
        // When the plugin is disabled, the task is dropped without running. The plot is not
        // removed from busy and then is not run.
        if (!plugin.isEnabled()) {
            return;
        }

        try {
            Bukkit.getScheduler().runTask(plugin, task);
        } catch (RuntimeException e) {
            // the scheduler refused the task
        }
    }

    /**
     * Whether every chunk under the box is loaded. Chunks that aren't are
     * requested asynchronously.
     * @param world the world of the box
     * @param box the area to test
     * @return whether every chunk was loaded
     */
    static boolean loaded(World world, Box box) {
        boolean full = true;
        // ">> 4" turns block coordinates into chunk coordinates, rounding down for negatives too.
        // For example, -1 >> 4 = -1 and 17 >> 4 = 1.
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                if (!world.isChunkLoaded(x, z)) {
                    // This only requests the chunk. The caller returns false and asks again on a
                    // later tick.
                    world.getChunkAtAsync(x, z);
                    full = false;
                }
            }
        }

        return full;
    }

    /**
     * Captures a queue of plots, spread over as many ticks as needed.
     */
    private final class Capture implements Ticker.Job {
        private final Deque<Plot> plots;

        private final Runnable then;

        /**
         * Creates Capture
         * @param plots the plots to capture
         * @param then what's to do, once they are all done
         */
        Capture(Deque<Plot> plots, Runnable then) {
            this.plots = plots;
            this.then = then;
        }

        @Override
        public boolean step(long deadline) {
            while (!plots.isEmpty()) {
                // Peek rather than poll, so a plot whose chunks are still loading is tried again
                // first on the next step.
                Plot plot = plots.peek();
                World world = Bukkit.getWorld(plot.field().world());
                if (world == null) {
                    plots.poll(); // the plot's world isn't loaded; skip it
                    continue;
                }

                if (!loaded(world, plot.box())) {
                    return false; // wait for the chunks to arrive
                }

                store.saveSnapshot(plot, Snapshot.capture(world, plot.box()).encode());
                plots.poll();

                // The deadline is checked only after a whole plot, so one large plot can run past
                // it.
                if (System.nanoTime() > deadline) {
                    // If that plot was the last, the callback runs now. Otherwise false keeps the
                    // job queued.
                    return plots.isEmpty() && finish(); // out of time; go on next tick unless all are done
                }
            }

            return finish();
        }

        /**
         * Calls back, and reports the job as done.
         * @return always true
         */
        private boolean finish() {
            then.run();
            return true;
        }
    }

    /**
     * Restores one plot from its snapshot, spread over as many ticks as needed.
     */
    private final class Restore implements Ticker.Job {
        private final World world;

        private final Plot plot;

        private final Snapshot snapshot;

        private final BlockData[] states;

        private final boolean[] tiles;

        private final Runnable then;

        /** Whether entities have been cleared out of the plot yet. */
        private boolean cleared;

        /** The next position in {@link Snapshot#indices()} to set. */
        private int next;

        /**
         * Creates Restore
         * @param world the world the plot is in
         * @param plot the plot to restore
         * @param snapshot the saved blocks to restore it to
         * @param then what's to do, once it's done with the reset
         */
        Restore(World world, Plot plot, Snapshot snapshot, Runnable then) {
            this.world = world;
            this.plot = plot;
            this.snapshot = snapshot;
            this.states = snapshot.states();
            // Tile-entity status is worked out once per palette entry, not once per block.
            // Unparsable entries count as not tile entities.
            this.tiles = new boolean[states.length];
            for (int i = 0; i < states.length; i++) {
                tiles[i] = states[i] != null && states[i].createBlockState() instanceof TileState;
            }

            this.then = then;
        }

        @Override
        public boolean step(long deadline) {
            Box box = plot.box();
            // Chunks are checked on every step, since they may unload between ticks.
            if (!loaded(world, box)) {
                return false;
            }

            // Entities are cleared once, before the first block is set, even if the paste spans
            // many ticks.
            if (!cleared) {
                clearOut(box);
                cleared = true;
            }

            int[] cells = snapshot.indices();
            // The position in indices maps back to coordinates in the order capture used: x
            // fastest, then z, then y. For example, width 10 and depth 5 give a layer of 50.
            // Position 123 is then x+3, z+2 (123 % 50 = 23, 23 / 10 = 2), y+2.
            int layer = box.width() * box.depth();
            while (next < cells.length) {
                int index = next++;
                BlockData state = states[cells[index]];
                if (state == null) {
                    continue; // block data this server couldn't parse
                }

                int x = box.minX() + index % box.width();
                int z = box.minZ() + index % layer / box.width();
                int y = box.minY() + index / layer;
                if (x == plot.signX() && y == plot.signY() && z == plot.signZ()) {
                    continue; // the plot's sign is left as it is
                } else if (!world.getBlockData(x, y, z).equals(state)) {
                    // Passing false skips physics updates, so neighbours don't react to a
                    // half-pasted plot.
                    world.getBlockAt(x, y, z).setBlockData(state, false);
                } else if (tiles[cells[index]]) {
                    // same block data, but a tile entity: replace the block so
                    // its contents are reset too
                    Block block = world.getBlockAt(x, y, z);
                    // Going through air first replaces the tile entity, so its contents return to
                    // empty.
                    block.setType(Material.AIR, false);
                    block.setBlockData(state, false);
                }

                // The clock is read only when the position is a multiple of 64, which keeps
                // nanoTime calls down. So up to 63 more blocks can be set past the deadline.
                if ((index & 63) == 0 && System.nanoTime() > deadline) {
                    return false; // next tick
                }
            }

            // busy is cleared only after every cell has been handled.
            busy.remove(plot);
            then.run();
            return true;
        }

        /**
         * Moves players inside the plot to its front and removes loose
         * entities from it, before any block is set.
         * @param box the area being restored
         */
        private void clearOut(Box box) {
            // Box maxima are inclusive block coordinates. Adding 1 makes the bounding box cover
            // the whole last block.
            BoundingBox pasteIn = new BoundingBox(
                    box.minX(), box.minY(), box.minZ(),
                    box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);

            Location safety = null;
            for (Entity entity : world.getNearbyEntities(pasteIn)) {
                if (entity instanceof Player player) {
                    if (safety == null) {
                        // The front location is looked up at most once, and only if a player is
                        // inside.
                        safety = Places.front(world, plot);
                    }

                    player.teleport(safety);
                    continue;
                }

                // dropped items, hanging entities, armor stands, falling blocks,
                // experience orbs, primed TNT, and minecarts and boats nobody rides
                if (entity instanceof Item
                        || entity instanceof Hanging
                        || entity instanceof ArmorStand
                        || entity instanceof FallingBlock
                        || entity instanceof ExperienceOrb
                        || entity instanceof TNTPrimed
                        || (entity instanceof Minecart
                            || entity instanceof Boat)
                            && entity.getPassengers().isEmpty()) {
                    // The passenger check applies to minecarts and boats only. Ridden ones are
                    // kept.
                    entity.remove();
                }
            }
        }

        @Override
        public void abandon() {
            // With the chunks loaded, the deadline of Long.MAX_VALUE lets the restore run to the
            // end, and then is run. Otherwise the plot is left part-pasted and then is not run.
            if (busy.contains(plot) && loaded(world, plot.box())) {
                step(Long.MAX_VALUE); // finish the reset at once rather than leave it half done
            }

            busy.remove(plot);
        }
    }

}
