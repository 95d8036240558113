package co.callavan.xplots.protect;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.core.ListenerModule;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.Plots;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTakeLecternBookEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Build protection for plot ground and plot signs.
 *
 * <p>Player actions are judged on whether the player may build at the affected block; world
 * events (explosions, pistons, fire, flowing liquids, growth, dispensers, falling blocks) are
 * judged on whether they cross from one plot, or no plot, onto another.</p>
 */
public final class Protection extends ListenerModule {

    /** Bypass permission. */
    public static final String BYPASS = "xplots.bypass";

    private final XPlots xplots;
    private final Plots plots;

    /** When each player last got the "protected" note, so it cannot spam. */
    private final Map<UUID, Long> told = new HashMap<>();

    public Protection(XPlots xplots) {
        super(xplots);
        this.xplots = xplots;
        this.plots = xplots.plots();
    }

    // -------------------------------------------------------------------------
    // Decisions
    // -------------------------------------------------------------------------

    private Plot at(Block block) {
        return plots.at(block);
    }

    /**
     * May this player <em>build</em> at the block? The one question every block decision asks,
     * so there is one answer.
     */
    public boolean mayBuild(Player player, Block block) {
        // Sign blocks are tested before plot ground, so a trusted player still needs the bypass
        // permission for a sign on their own plot.
        if (plots.signAt(block) != null) {
            // Plot sign blocks are off limits to everyone without the bypass permission.
            return player.hasPermission(BYPASS);
        }
        Plot plot = at(block);
        return plot == null || mayBuild(player, plot);
    }

    private boolean mayBuild(Player player, Plot plot) {
        // Paths are never buildable and a plot without a lease trusts nobody. Trust only counts
        // while no reset is running, and everything else falls back to the bypass permission.
        if (plot != Field.PATH && plot.lease() != null
                && plot.lease().trusts(player.getUniqueId())
                // While the plot is resetting, even trusted players may not build on it.
                && !xplots.resets().isBusy(plot)) {
            return true;
        }
        return player.hasPermission(BYPASS);
    }

    // -------------------------------------------------------------------------
    // Block-level events, judged on the acting player
    // -------------------------------------------------------------------------

    private void deny(Cancellable event, Player player) {
        event.setCancelled(true);
        tell(player);
    }

    private void tell(Player player) {
        long now = System.currentTimeMillis();
        Long last = told.get(player.getUniqueId());
        // Notes are throttled per player to one every more than 1.5 s. With a note at 0 ms, a
        // denial at 1,500 ms sends none and one at 1,600 ms sends the next.
        if (last == null || now - last > 1_500L) {
            told.put(player.getUniqueId(), now);
            player.sendActionBar(xplots.config().messages().protectedHere().render());
        }
    }

    /** Cancels the event and notifies the player if they may not build at the block. */
    private void check(Cancellable event, Player player, Block block) {
        if (!mayBuild(player, block)) {
            deny(event, player);
        }
    }

    // ---- bread and butter: break and place -----------------------------------

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        check(event, event.getPlayer(), event.getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // A multi-block placement (beds, doors, tall plants) places more blocks than the one
        // inspected; any of them crossing is a crossing.
        if (event instanceof BlockMultiPlaceEvent multi) {
            // The replaced states cover every block the placement fills. The first refused one
            // cancels the whole placement.
            for (BlockState state : multi.getReplacedBlockStates()) {
                if (!mayBuild(event.getPlayer(), state.getBlock())) {
                    deny(event, event.getPlayer());
                    return;
                }
            }
        }
        check(event, event.getPlayer(), event.getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        check(event, event.getPlayer(), event.getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        // The clicked block is the liquid being taken.
        check(event, event.getPlayer(), event.getBlockClicked());
    }

    // ---- interaction ---------------------------------------------------------

    /** Blocks that hold an inventory. */
    private static boolean isContainer(Block block) {
        // getState(false) avoids taking a snapshot of the block.
        return block.getState(false) instanceof InventoryHolder;
    }

    /** Whether right-clicking this block does something on its own. */
    private static boolean looksUsable(Material type) {
        return type.isInteractable();
    }

    /**
     * Items that can change a block in the world: they are denied regardless of the block they
     * are used on.
     */
    private static boolean changesBlocks(Material item) {
        if (Tag.ITEMS_HOES.isTagged(item)
                || Tag.ITEMS_AXES.isTagged(item)
                || Tag.ITEMS_SHOVELS.isTagged(item)
                || Tag.ITEMS_BOATS.isTagged(item)
                || Tag.ITEMS_CHEST_BOATS.isTagged(item)
                // Spawn eggs and minecarts are matched by name.
                || item.name().endsWith("_SPAWN_EGG")
                || item.name().endsWith("MINECART")) {
            return true;
        }
        return switch (item) {
            case FLINT_AND_STEEL, FIRE_CHARGE, BONE_MEAL, END_CRYSTAL, ARMOR_STAND,
                 ITEM_FRAME, GLOW_ITEM_FRAME, PAINTING,
                 BRUSH, HONEYCOMB, SHEARS,
                 WIND_CHARGE, INK_SAC, GLOW_INK_SAC, LEAD,
                 GLASS_BOTTLE, POTION, SPLASH_POTION -> true;
            default -> false;
        };
    }

    @EventHandler(priority = EventPriority.LOW)
    @SuppressWarnings("deprecation")
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        // This handler does not ignore cancelled events. It returns only when both the block and
        // the item are already denied, so a half-denied click is still judged.
        boolean blockDenied = event.useInteractedBlock() == Event.Result.DENY;
        boolean itemDenied = event.useItemInHand() == Event.Result.DENY;
        if (blockDenied && itemDenied) {
            return; // something else already protected the spot
        }
        Player player = event.getPlayer();

        // Both the block use and the whole event are cancelled. Physical actions send no note,
        // since they fire on every step.
        if (event.getAction() == Action.PHYSICAL) {
            // Physical actions such as trampling farmland or stepping on pressure plates.
            if (!mayBuild(player, block)) {
                event.setUseInteractedBlock(Event.Result.DENY);
                event.setCancelled(true);
            }
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }

        // Plot sign clicks return before any denial, so they pass through this handler untouched.
        if (plots.signAt(block) != null) {
            return; // clicks on plot signs are not judged here
        }
        Plot plot = at(block);
        // Free ground and players allowed on this plot need no further checks.
        if (plot == null || mayBuild(player, plot)) {
            return;
        }

        Material type = block.getType();
        // Left clicks are refused only where they change the world. Breaking is judged by onBreak.
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Left clicks that change something: dragon eggs teleport, note blocks play,
            // and fire on the clicked face is put out.
            if (type == Material.DRAGON_EGG
                    || type == Material.NOTE_BLOCK
                    || block.getRelative(event.getBlockFace()).getType() == Material.FIRE) {
                deny(event, player);
            }
            return;
        }

        // Block use is denied on plot ground and for containers on paths; items that change
        // blocks are denied everywhere the player may not build.
        boolean deny = false;
        // On plot ground block use is always denied, even for blocks that would not react. The
        // player is told only when looksUsable says the click would have done something, so plain
        // clicks raise no note. On paths only containers are shut; doors, buttons and the like
        // stay usable.
        if (plot != Field.PATH) {
            // The player is only notified when the block would have reacted.
            event.setUseInteractedBlock(Event.Result.DENY);
            deny = looksUsable(type);
        } else if (isContainer(block)) {
            event.setUseInteractedBlock(Event.Result.DENY);
            deny = true;
        }
        // Block-changing items are judged apart from the block, so a denied item also sends the
        // note on a path where the block itself is usable.
        if (event.hasItem() && changesBlocks(event.getItem().getType())) {
            event.setUseItemInHand(Event.Result.DENY);
            deny = true;
        }
        if (deny) {
            tell(player);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onSign(SignChangeEvent event) {
        check(event, event.getPlayer(), event.getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onLectern(PlayerTakeLecternBookEvent event) {
        // Taking the book changes the lectern.
        check(event, event.getPlayer(), event.getLectern().getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onFertilize(BlockFertilizeEvent event) {
        Player player = event.getPlayer();
        for (BlockState state : event.getBlocks()) {
            // Without a player, fertilising is stopped when it crosses onto other plot ground.
            boolean refused = player != null
                    ? !mayBuild(player, state.getBlock())
                    : crosses(event.getBlock(), state.getBlock());
            if (refused) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // ---- hanging entities ----------------------------------------------------

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHangingPlace(HangingPlaceEvent event) {
        if (event.getPlayer() == null) {
            // Placements without a player are let through.
            return; // only placements by players are judged
        }
        check(event, event.getPlayer(), event.getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHangingBreak(HangingBreakByEntityEvent event) {
        Player player = player(event.getRemover());
        Block block = event.getEntity().getLocation().getBlock();
        // A non-player remover, for example a mob or a non-player projectile, may not remove
        // hanging entities on plot ground; off plot ground it may.
        if (player != null) {
            check(event, player, block);
        } else if (at(block) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHangingBreakOther(HangingBreakEvent event) {
        // Explosions do not remove hanging entities on plot ground.
        if (event.getCause() == HangingBreakEvent.RemoveCause.EXPLOSION
                && at(event.getEntity().getLocation().getBlock()) != null) {
            event.setCancelled(true);
        }
    }

    // ---- armour stands and their kind ----------------------------------------

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        if (entity instanceof Hanging || entity instanceof ArmorStand) {
            check(event, event.getPlayer(), entity.getLocation().getBlock());
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onArmorStand(PlayerArmorStandManipulateEvent event) {
        check(event, event.getPlayer(), event.getRightClicked().getLocation().getBlock());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDamageEntity(EntityDamageByEntityEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof Hanging) && !(entity instanceof ArmorStand)) {
            return;
        }
        Player player = player(event.getDamager());
        Block block = entity.getLocation().getBlock();
        if (player != null) {
            check(event, player, block);
        } else if (at(block) != null) {
            event.setCancelled(true); // no player to judge: plot ground stays protected
        }
    }

    private static Player player(Entity entity) {
        if (entity instanceof Player p) {
            return p;
        }
        // A projectile counts as its player shooter, so arrows are judged like direct hits. Other
        // shooters give null and fall to the plot-ground rule.
        if (entity instanceof Projectile proj && proj.getShooter() instanceof Player p) {
            return p;
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // World events judged by where they come from and where they land: a block
    // may not spread, burn, pour or fall onto another plot's ground.
    // -------------------------------------------------------------------------

    private boolean crosses(Block from, Block to) {
        if (plots.signAt(to) != null) {
            // A sign block counts as crossed even from the same plot or free ground.
            return true; // plot sign blocks are never reached from anywhere
        }
        Plot toPlot = at(to);
        if (toPlot == null) {
            // Free ground may always be reached.
            return false;
        }
        // Blocks in different worlds never share a plot, so any plot target counts as crossed.
        // Field.PATH is compared as one shared value, so path to path is not a crossing, while
        // path to plot A or plot A to path is.
        Plot fromPlot = from.getWorld() == to.getWorld() ? at(from) : null;
        return fromPlot != toPlot;
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        filter(event.blockList());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        filter(event.blockList());
    }

    private void filter(List<Block> blocks) {
        // The empty check guards get(0). Every block of one explosion shares a world, so one
        // hasFields test covers the list.
        if (blocks.isEmpty() || !plots.hasFields(blocks.get(0).getWorld())) {
            return;
        }
        // Explosions do not touch plot ground or plot signs.
        blocks.removeIf(b -> at(b) != null || plots.signAt(b) != null);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (pistonCrosses(event.getBlock(), event.getBlocks(), event.getDirection())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (pistonCrosses(event.getBlock(), event.getBlocks(), event.getDirection())) {
            event.setCancelled(true);
        }
    }

    private boolean pistonCrosses(Block piston, List<Block> moved, BlockFace facing) {
        // Worlds without plot fields need no further checks.
        if (!plots.hasFields(piston.getWorld())) {
            return false;
        }
        // Every crossing is measured from the piston block itself, not from each block's old spot.
        // A move is refused if the head's target, any moved block, or the cell that block moves
        // into lies on other plot ground.
        if (crosses(piston, piston.getRelative(facing))) {
            return true;
        }
        for (Block block : moved) {
            if (crosses(piston, block) || crosses(piston, block.getRelative(facing))) {
                return true;
            }
        }
        return false;
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onFlow(BlockFromToEvent event) {
        if (crosses(event.getBlock(), event.getToBlock())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onSpread(BlockSpreadEvent event) {
        // Only fire spreading across plot borders is stopped.
        if (event.getSource().getType() == Material.FIRE
                && crosses(event.getSource(), event.getBlock())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBurn(BlockBurnEvent event) {
        Block source = event.getIgnitingBlock();
        // Plot ground does not burn from an unknown source, from across a border, or on paths.
        if (at(event.getBlock()) != null
                && (source == null || crosses(source, event.getBlock()) || at(event.getBlock()) == Field.PATH)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onIgnite(BlockIgniteEvent event) {
        Player player = event.getPlayer();
        if (player != null) {
            check(event, player, event.getBlock());
        } else if (event.getIgnitingBlock() != null
                ? crosses(event.getIgnitingBlock(), event.getBlock())
                : at(event.getBlock()) != null || plots.signAt(event.getBlock()) != null) {
            // Without a source block, nothing ignites on plot ground or plot signs.
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPrime(TNTPrimeEvent event) {
        if (event.getPrimingEntity() instanceof Player player) {
            check(event, player, event.getBlock());
        } else if (event.getPrimingBlock() != null && crosses(event.getPrimingBlock(), event.getBlock())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        Block block = event.getBlock();
        if (event.getEntity() instanceof Player player) {
            check(event, player, block);
            return;
        }
        Plot plot = at(block);
        if (plot == null && plots.signAt(block) == null) {
            return;
        }
        // A falling block may land on the plot it fell from, except on paths.
        if (event.getEntity() instanceof FallingBlock falling && plot != null && plot != Field.PATH) {
            Location origin = falling.getOrigin();
            if (origin != null && origin.getWorld() == block.getWorld() && at(origin.getBlock()) == plot) {
                return;
            }
        }
        // Any other entity changing plot ground or plot signs is stopped.
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onGrow(StructureGrowEvent event) {
        // Growth keeps to the ground it started on; a player without bypass is also limited
        // to blocks they may build on.
        Block source = event.getLocation().getBlock();
        Player player = event.getPlayer();
        // The condition reads as (player != null && lacks bypass) ? both tests : (player == null
        // && crossing). A player with bypass therefore keeps every block, a player without it
        // loses blocks they may not build on or that leave the sapling's ground, and growth with
        // no player loses only crossing blocks.
        event.getBlocks().removeIf(state -> player != null && !player.hasPermission(BYPASS)
                ? !mayBuild(player, state.getBlock()) || crosses(source, state.getBlock())
                : player == null && crosses(source, state.getBlock()));
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event) {
        // A dispenser may not act across a plot border.
        Block block = event.getBlock();
        // Only directional dispenser data gives a facing. Other data is not judged.
        if (block.getBlockData() instanceof Directional directional
                && crosses(block, block.getRelative(directional.getFacing()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onForm(BlockFormEvent event) {
        // Nothing forms on plot sign blocks.
        if (plots.signAt(event.getBlock()) != null) {
            event.setCancelled(true);
        }
    }

    /** Drops the remembered note time for a player. */
    public void forget(UUID player) {
        // Entries are otherwise kept for every player who was ever told.
        told.remove(player);
    }

    /**
     * True only for worlds with plot fields.
     */
    public boolean covers(World world) {
        return plots.hasFields(world);
    }
}
