package co.callavan.xplots.hook;

import co.callavan.xplots.model.Box;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * The part of WorldGuard xPlots uses: a region for each field.
 *
 * Only {@link WorldGuardRegions} names WorldGuard, and it's only made here,
 * where a WorldGuard that doesn't link turns into {@link #NONE} instead of a
 * crash.
 */
public interface Regions {

  void define(String id, World world, Box grounds);

  void remove(String id, World world);

  /** WorldGuard if it's here and is one xPlots can use, nothing otherwise. */
  static Regions find(final Logger logger) {
    // Checked first so WorldGuardRegions is never loaded when WorldGuard is absent.
    if (!Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) {
      return NONE;
    }
    try {
      return new WorldGuardRegions(logger);
    } catch (final LinkageError exception) {
      logger.warning("This WorldGuard isn't one xPlots can use (" + exception
          + "), so fields get no region.");
      return NONE;
    }
  }

  /**
   * Ignores every call, so callers never need to check whether WorldGuard is present.
   */
  Regions NONE = new Regions() {
    @Override
    public void define(final String id, final World world, final Box grounds) {
    }

    @Override
    public void remove(final String id, final World world) {
    }
  };
}
