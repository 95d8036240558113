package co.callavan.xplots.play;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.core.ListenerModule;
import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.SignPlacement;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * The everyday listener: plot signs, the wand, joins and quits, and sign chunks loading.
 */
public final class PlayListener extends ListenerModule {

    /**
     * The plugin.
     */
    private final XPlots xplots;

    public PlayListener(XPlots xplots) {
        super(xplots);
        this.xplots = xplots;
    }

    /**
     * Runs first, so handlers at later priorities already see the event cancelled for wand and
     * sign clicks.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Air clicks have no block. Off-hand clicks fire a second event, so skipping them stops
        // each click acting twice.
        if (block == null || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();

        // Checked before the right-click filter, since the wand uses left clicks too. A holder
        // without the admin permission falls through to the normal sign handling.
        if (xplots.selections().isWand(event.getItem()) && player.hasPermission(xplots.adminPermission())) {
            event.setCancelled(true); // a wand on a chest shouldn't also open it
            wand(player, event.getAction(), block, event.getBlockFace());
            return;
        }

        // Left clicks on a plot sign are neither cancelled nor handled.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Plot plot = xplots.plots().signAt(block);
        if (plot == null) {
            return;
        }
        // Cancelled before the permission check, so a player without xplots.use still can't use
        // the sign block itself.
        event.setCancelled(true);

        if (!player.hasPermission("xplots.use")) {
            xplots.config().messages().error().noPermission().send(player);
            return;
        }
        // No lease means the plot is free to rent. The tenant gets their plot menu, and anyone
        // else is told who rents it.
        Lease lease = plot.lease();
        if (lease == null) {
            xplots.menus().rent(player, plot);
        } else if (lease.owner().equals(player.getUniqueId())) {
            xplots.menus().plot(player, plot);
        } else {
            xplots.config().messages().rentedBy().send(player, xplots.rentals().info(plot).placeholders());
        }
    }

    /**
     * The wand's jobs.
     *
     * <p>Plain: left-click sets corner 1, right-click corner 2. Sneaking: left-click opens the plot's
     * admin menu; right-click turns the clicked plot sign, or moves the nearest plot's sign next to the
     * clicked block.
     *
     * @param player    who holds it
     * @param action    what they did
     * @param block     the clicked block
     * @param clicked   the face the click landed on
     */
    private void wand(Player player, Action action, Block block, BlockFace clicked) {
        boolean sneaking = player.isSneaking();
        if (action == Action.LEFT_CLICK_BLOCK && sneaking) {
            Plot plot = xplots.plots().at(block);
            // Field.PATH counts as not in a plot. Clicking a plot's sign still finds the plot when
            // the block lies outside its box.
            if (plot == null || plot == Field.PATH) {
                plot = xplots.plots().signAt(block);
            }
            if (plot == null || plot == Field.PATH) {
                player.sendMessage(xplots.staffMessage("<error>That isn't in a plot."));
                return;
            }
            xplots.menus().admin(player, plot);
            return;
        }
        if (action == Action.RIGHT_CLICK_BLOCK && sneaking) {
            Plot plot = xplots.plots().signAt(block);
            if (plot != null) {
                turnSign(player, plot);
            } else {
                // The sign goes into the block against the clicked face, not into the clicked
                // block.
                moveSign(player, block.getRelative(clicked));
            }
            return;
        }
        if (action != Action.LEFT_CLICK_BLOCK && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        int corner = action == Action.LEFT_CLICK_BLOCK ? 1 : 2;
        Box box = xplots.selections()
                .corner(player.getName(), corner, block.getWorld().getName(),
                        block.getX(), block.getY(), block.getZ())
                .box();
        // The size is left off while the selection has no box yet.
        String size = box == null ? "" : " (" + box.width() + " × " + box.height() + " × " + box.depth() + ")";
        player.sendMessage(xplots.staffMessage("Corner " + corner + " set at <highlight>"
                + block.getX() + " " + block.getY() + " " + block.getZ() + "</highlight>" + size + "."));
    }

    /**
     * Turns a plot's sign an eighth clockwise where it stands.
     *
     * @param player who asked
     * @param plot   the plot whose sign was clicked
     */
    private void turnSign(Player player, Plot plot) {
        BlockFace facing = SignPlacement.turn(plot.signFacing());
        // Keeps the sign where it stands and changes only its facing. It is saved before being
        // placed again.
        xplots.plots().moveSign(plot, plot.signX(), plot.signY(), plot.signZ(), facing);
        xplots.store().savePlot(plot);
        xplots.signs().place(plot);
        player.sendMessage(xplots.staffMessage("Turned <highlight>" + plot.id()
                + "</highlight>'s sign to face " + facing.name().toLowerCase(Locale.ROOT).replace('_', '-') + "."));
    }

    /**
     * Moves the sign of the nearest plot within 16 blocks to the given block, facing the way the
     * player looks, if the block is free.
     *
     * @param player who asked
     * @param clicked the block to put the sign in
     */
    private void moveSign(Player player, Block clicked) {
        Plot plot = null;
        // Compares squared distances against 16² = 256. The strict < below leaves out a plot
        // exactly 16 blocks off, and on a tie the first plot found wins.
        double nearest = 16.0 * 16.0;
        for (Field field : xplots.plots().fields()) {
            if (!field.world().equals(clicked.getWorld().getName())) {
                continue;
            }
            for (Plot candidate : field.plots()) {
                // To the nearest point of the square, so a pointer right beside it still counts as near.
                Box box = candidate.box();
                // Zero inside the box along this axis: for a box from x 0 to 9, x 12 gives 3.
                double x = Math.max(0, Math.max(box.minX() - clicked.getX(), clicked.getX() - box.maxX()));
                double z = Math.max(0, Math.max(box.minZ() - clicked.getZ(), clicked.getZ() - box.maxZ()));
                double distance = x * x + z * z;
                if (distance < nearest) {
                    nearest = distance;
                    plot = candidate;
                }
            }
        }
        if (plot == null) {
            player.sendMessage(xplots.staffMessage("<error>No plot within 16 blocks of there."));
            return;
        }
        // Won't take over another plot's sign or overwrite a solid block.
        if (xplots.plots().signAt(clicked) == null && (clicked.getType().isAir() || clicked.isReplaceable())) {
            BlockFace facing = SignPlacement.toward(player.getLocation().getYaw());
            // Runs while the plot still records the old spot, before moveSign changes it.
            xplots.signs().remove(plot); // the old one goes with it
            xplots.plots().moveSign(plot, clicked.getX(), clicked.getY(), clicked.getZ(), facing);
            xplots.store().savePlot(plot);
            xplots.signs().place(plot);
            player.sendMessage(xplots.staffMessage("Moved <highlight>" + plot.id() + "</highlight>'s sign here."));
            return;
        }
        player.sendMessage(xplots.staffMessage("<error>There's something in the way there."));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        xplots.expiry().joined(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Selections and pending entries are keyed by name, the rest by UUID.
        xplots.teleports().cancel(player.getUniqueId());
        xplots.selections().forget(player.getName());
        xplots.pending().cancel(player.getName());
        xplots.forget(player.getUniqueId());
    }

    /**
     * Lets the signs know when a chunk holding plot signs loads.
     *
     * @param event the load
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Chunks with no plot signs schedule nothing.
        if (xplots.plots().signsInChunk(chunk.getWorld(), chunk.getX(), chunk.getZ()).isEmpty()) {
            return;
        }
        // Handled on the next tick.
        int x = chunk.getX();
        int z = chunk.getZ();
        World world = chunk.getWorld();
        // runTask runs this on the main thread a tick later, after the load event has returned.
        Bukkit.getScheduler().runTask(plugin, () -> xplots.signs().chunkLoaded(world, x, z));
    }
}
