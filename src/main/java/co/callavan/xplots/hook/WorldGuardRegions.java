package co.callavan.xplots.hook;

import co.callavan.xplots.model.Box;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import java.util.logging.Logger;

import org.bukkit.World;

/**
 * WorldGuard itself. This is the only file that names it, and it's only ever
 * reached from {@link Regions#find} once WorldGuard is here — the gate that
 * turns its absence into {@link Regions#NONE}.
 */
final class WorldGuardRegions implements Regions {

  private final Logger logger;

  WorldGuardRegions(final Logger logger) {
    this.logger = logger;
    // Forces the class to link now, inside find()'s catch, rather than the
    // first time a region is defined.
    WorldGuard.getInstance().getPlatform().getRegionContainer();
  }

  private RegionManager manager(final World world) {
    return WorldGuard.getInstance().getPlatform().getRegionContainer()
        .get(BukkitAdapter.adapt(world));
  }

  @Override
  public void define(final String id, final World world, final Box grounds) {
    final RegionManager manager = manager(world);
    // Null when WorldGuard has regions turned off for this world.
    if (manager == null) {
      logger.warning("WorldGuard has regions turned off in " + world.getName()
          + ", so " + id + " wasn't made.");
      return;
    }
    // Covers the world's whole height. The top is getMaxHeight() - 1 because the max height is
    // exclusive. For example, a world from -64 to 320 gives y -64 to 319.
    final var region = new ProtectedCuboidRegion(
        id,
        BlockVector3.at(grounds.minX(), world.getMinHeight(), grounds.minZ()),
        BlockVector3.at(grounds.maxX(), world.getMaxHeight() - 1, grounds.maxZ())
    );
    // The region has no owners; these flags open it up for use.
    region.setFlag(Flags.BUILD, StateFlag.State.ALLOW);
    region.setFlag(Flags.USE, StateFlag.State.ALLOW);
    region.setFlag(Flags.CHEST_ACCESS, StateFlag.State.ALLOW);
    region.setFlag(Flags.INTERACT, StateFlag.State.ALLOW);
    // Above WorldGuard's default priority of 0, so these ALLOW flags win over overlapping
    // priority-0 regions.
    region.setPriority(1);
    manager.addRegion(region);
  }

  @Override
  public void remove(final String id, final World world) {
    final RegionManager manager = manager(world);
    // When regions are off in this world, removing quietly does nothing, unlike define, which
    // warns.
    if (manager != null) {
      manager.removeRegion(id);
    }
  }
}
