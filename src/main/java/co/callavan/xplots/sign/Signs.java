package co.callavan.xplots.sign;

import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Message;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.Plots;
import co.callavan.xplots.rent.Info;
import co.callavan.xplots.rent.Wallet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Rotatable;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

/** The signs at the fronts of plots: drawing them, keeping them current, and putting them back when missing. */
public final class Signs {

    private final Plots plots;
    private final Supplier<XPConfig> config;
    private final Wallet wallet;

    /** The config the sign lines were last compiled from. */
    private XPConfig compiledFrom;
    private List<Message> free;
    private List<Message> rented;
    private List<Message> expiring;

    /** Bumped whenever the sign lines are recompiled, so every sign gets redrawn. */
    private int generation;

    public Signs(Plots plots, Supplier<XPConfig> config, Wallet wallet) {
        this.plots = plots;
        this.config = config;
        this.wallet = wallet;
    }

    /**
     * Draw the plot's sign, skipping it when nothing changed, and put a sign back where the block isn't one.
     *
     * <p>Does nothing when the sign's chunk isn't loaded.
     */
    public void update(Plot plot) {
        World world = Bukkit.getWorld(plot.field().world());
        // Chunk coordinates by arithmetic shift, which rounds toward negative infinity: x 17 gives
        // chunk 1, x -1 gives chunk -1. The world and chunk are checked before any block is
        // touched, so nothing is drawn into an unloaded chunk.
        int chunkX = plot.signX() >> 4;
        int chunkZ = plot.signZ() >> 4;
        if (world == null || !world.isChunkLoaded(chunkX, chunkZ)) return;

        XPConfig config = this.config.get();
        // Must run before the lines are picked: the three lists are null until the first compile,
        // and the generation has to be current before the picture is built.
        compile(config);
        long now = System.currentTimeMillis();
        Info info = Info.of(plot, plot.field().settings(config.plots()), wallet, now, "");
        // Strictly below the threshold counts as expiring. With a one-day threshold, 23 hours left
        // is expiring and exactly 24 hours is rented.
        List<Message> lines = plot.isFree() ? free
                : plot.lease().remaining(now) < config.signs().expiringBelow().toMillis() ? expiring : rented;

        // Everything the lines depend on: while this stays the same, the sign is left alone.
        String picture = generation + (lines == free ? "f" : lines == rented ? "r" : "e") + "|" + info.price()
                + "|" + info.period() + "|" + info.owner() + "|" + info.time() + "|" + info.members()
                + "|" + info.slots();

        Block block = world.getBlockAt(plot.signX(), plot.signY(), plot.signZ());
        boolean taken = Tag.STANDING_SIGNS.isTagged(block.getType()) || Tag.WALL_SIGNS.isTagged(block.getType());

        // A matching picture only skips the work while a sign still stands; a broken sign is put
        // back and redrawn even if nothing else changed.
        if (taken && picture.equals(plot.shown())) return; // nothing to change

        // A wall sign counts as taken, so it is kept and written to rather than swapped for a
        // standing one.
        if (!taken) place(block, plot, config.signs().material()); // the sign is missing: put one back
        // Returning here leaves the old picture recorded, so the next update tries again.
        if (!(block.getState() instanceof Sign sign)) return;
        TagResolver[] withPlaceholders = info.placeholders();
        SignSide side = sign.getSide(Side.FRONT);
        // Configured lines past the fourth are dropped, and rows without a line are cleared.
        for (int row = 0; row < 4; row++) {
            side.line(row, row < lines.size() ? lines.get(row).render(withPlaceholders) : Component.empty());
        }
        // Waxed so players can't edit the text.
        sign.setWaxed(true);
        // Forced, so the state is written even if the block's type changed since it was read.
        sign.update(true, false); // physics off
        // Recorded only after the sign was written.
        plot.shown(picture);
    }

    /** Put the plot's sign up and draw it. */
    public void place(Plot plot) {
        // Cleared before the chunk check, so a sign whose chunk isn't loaded is still redrawn the
        // next time it is updated.
        plot.shown(null); // forget what was drawn, so the update below redraws the sign
        World world = Bukkit.getWorld(plot.field().world());
        if (world == null || !world.isChunkLoaded(plot.signX() >> 4, plot.signZ() >> 4)) return;
        Block block = world.getBlockAt(plot.signX(), plot.signY(), plot.signZ());
        Material material = config.get().signs().material();
        place(block, plot, material);
        update(plot);
    }

    /** Set the block to a standing sign, rotated the way the plot's sign faces. */
    private static void place(Block block, Plot plot, Material configured) {
        // A material that isn't a standing sign falls back to a plain oak sign.
        Material material = Tag.STANDING_SIGNS.isTagged(configured) ? configured : Material.OAK_SIGN;
        BlockData data = material.createBlockData();
        // Standing signs take a rotation; the check guards the cast.
        if (data instanceof Rotatable rotatable) {
            rotatable.setRotation(plot.signFacing());
        }
        block.setBlockData(data, false);
    }

    /** Take the plot's sign down, if a sign stands there. */
    public void remove(Plot plot) {
        World world = Bukkit.getWorld(plot.field().world());
        if (world == null) return;
        Block block = world.getBlockAt(plot.signX(), plot.signY(), plot.signZ());
        // Any kind of sign is removed, wall and hanging ones included; any other block is left as
        // it is.
        if (Tag.ALL_SIGNS.isTagged(block.getType())) block.setType(Material.AIR, false);
    }

    /** Update every sign whose chunk is loaded. */
    public void refresh() {
        for (Field field : plots.fields()) {
            World world = Bukkit.getWorld(field.world());
            if (world == null) continue;
            for (Plot plot : field.plots()) {
                if (world.isChunkLoaded(plot.signX() >> 4, plot.signZ() >> 4)) update(plot);
            }
        }
    }

    /** Update the signs in a chunk that was just loaded. */
    public void chunkLoaded(World world, int chunkX, int chunkZ) {
        List<Plot> signs = plots.signsInChunk(world, chunkX, chunkZ);
        if (signs.isEmpty()) return;
        // Iterate over a copy of the list.
        for (Plot plot : new ArrayList<>(signs)) update(plot);
    }

    /** Turn the configured sign text into lines, again only when the signs or the theme changed. */
    private void compile(XPConfig config) {
        // Same object: the compiled lines still fit.
        if (config == compiledFrom) return; // same config object as last time
        XPConfig.Signs theme = config.signs();
        // Recompiled the first time, or when the sign texts or the theme differ by equals. Bumping
        // the generation changes every picture, so each sign is redrawn once.
        if (compiledFrom == null || !theme.equals(compiledFrom.signs())
                || !config.theme().equals(compiledFrom.theme())) {
            this.free = theme.free().stream().map(Message::of).toList();
            this.rented = theme.rented().stream().map(Message::of).toList();
            this.expiring = theme.expiring().stream().map(Message::of).toList();
            generation++;
        }
        // Remembered even when nothing was recompiled, so the next call with this object returns
        // at once.
        this.compiledFrom = config;
    }
}
