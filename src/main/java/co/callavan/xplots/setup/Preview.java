/*
 * Draws a layout's plot outlines and sign spots for one player with dust particles, on a timer
 * that runs until stop cancels it. The constructor works out the sign spots once and schedules
 * draw to repeat. Each draw does nothing while the player is offline or in another world. It also
 * skips any plot whose center is more than RANGE blocks away along X or Z.
 */
package co.callavan.xplots.setup;

import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Layout;
import co.callavan.xplots.model.SignPlacement;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Shows a player the edges and sign spot of every plot in a layout near them,
 * redrawn twice a second with particles.
 */
final class Preview {
  /** How far from the player, along each axis, plots are shown. */
  private static final double RANGE = 48.0;
  private static final Particle.DustOptions EDGE =
      new Particle.DustOptions(Color.WHITE, 1.5f);
  private static final Particle.DustOptions SIGN =
      new Particle.DustOptions(Color.fromRGB(0xA9D750), 2.0f);

  private final BukkitTask task;

  Preview(Plugin plugin, Player player, String world, Layout layout, SignPlacement signs) {
    // Planned once up front rather than per tick.
    List<Layout.Spot> spots = layout.spots(signs);
    // A delay of 0 and a period of 10 ticks means the first draw comes on the next tick, then
    // twice a second at the normal 20 ticks per second.
    task = Bukkit.getScheduler().runTaskTimer(plugin, () -> draw(player, world, layout, spots), 0, 10);
  }

  void stop() {
    task.cancel();
  }

  private static void draw(Player player, String world, Layout layout, List<Layout.Spot> spots) {
    if (!player.isOnline() || !player.getWorld().getName().equals(world)) {
      return;
    }
    Location at = player.getLocation();
    // Every outline is drawn at one height taken from the whole area's floor, not from each plot's
    // own floor.
    double feet = layout.area().minY() + 1.1;
    for (Layout.Spot spot : spots) {
      Box b = spot.box();
      // Box bounds are inclusive block coordinates, so the far edge lies at max + 1; for example,
      // minX 0 and maxX 9 give a center of 5.0.
      double cx = (b.minX() + b.maxX() + 1) / 2.0;
      double cz = (b.minZ() + b.maxZ() + 1) / 2.0;
      if (Math.abs(cx - at.getX()) > RANGE || Math.abs(cz - at.getZ()) > RANGE) {
        continue;
      }
      for (double ex = b.minX(); ex <= b.maxX() + 1; ex += 0.5) {
        player.spawnParticle(Particle.DUST, ex, feet, b.minZ(), 1, 0, 0, 0, 0, EDGE);
        player.spawnParticle(Particle.DUST, ex, feet, b.maxZ() + 1, 1, 0, 0, 0, 0, EDGE);
      }
      // The Z edges start half a block in and stop before max + 1, because the X loop has already
      // drawn the four corners.
      for (double ez = b.minZ() + 0.5; ez < b.maxZ() + 1; ez += 0.5) {
        player.spawnParticle(Particle.DUST, b.minX(), feet, ez, 1, 0, 0, 0, 0, EDGE);
        player.spawnParticle(Particle.DUST, b.maxX() + 1, feet, ez, 1, 0, 0, 0, 0, EDGE);
      }
      player.spawnParticle(Particle.DUST, spot.signX() + 0.5, spot.signY() + 0.5,
          spot.signZ() + 0.5, 3, 0.15, 0.3, 0.15, SIGN);
    }
  }
}
