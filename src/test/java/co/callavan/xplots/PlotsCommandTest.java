/*
 * Exercises the player /plots command, mostly with Vault on, so that bob can rent market-1 by
 * clicking its sign at 5 64 9 and confirming in slot 11. One test covers add, remove, the home
 * teleport with its 3-second warmup that a move cancels, and a warp with the warmup bypassed.
 * Another collects the refusals. A third calls Places directly: where the spot in front lands for
 * two sign facings, and which stored warp strings fail to decode.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import co.callavan.xplots.model.Places;
import co.callavan.xplots.model.Plot;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: /plots add, remove, home and warp; teleports wait out the warmup unless bypassed, and a move cancels them. */
class PlotsCommandTest {

	@TempDir
	Path folder;

	@Test
	void addRemoveHomeAndWarp() {
		try (TestServer host = new TestServer(folder, "--vault")) {
			host.run(TestServer.MARKET);
			host.run("join alice op", "join bob", "join carol", "money bob 500", "click bob right 5 64 9", "slot bob 11",
				"wait 0.05");
			// remove finds carol though written CAROL, so player names match without regard to
			// case.
			String out = host.run("as bob plots add carol", "as bob plots remove CAROL");
			assertTrue(out.contains("[bob] » Added carol to market-1."), out);
			assertTrue(out.contains("[bob] » Removed carol from market-1."), out);
			// 2.5 s into the 3 s warmup nothing has moved yet; the next half second completes the
			// teleport.
			out = host.run("as bob plots home", "wait 2.5");
			assertTrue(out.contains("[bob] » Teleporting in 3s. Don't move."), out);
			assertFalse(out.contains("(teleport)"), out);
			// In front of market-1's sign at 5 64 9, outside the plot (z 0 to 8), looking north at the sign.
			out = host.run("wait 0.5");
			assertTrue(out.contains("[bob] (teleport) world 5.5 64.0 10.5"), out);
			// A yaw of 180 and one of -180 both face north, so only the size is compared.
			assertEquals(180, Math.abs(host.server.player("bob").getLocation().getYaw()));
			// Moving bob to 20 64 20 before the warmup ends cancels the pending teleport.
			out = host.run("as bob plots home", "tp bob world 20 64 20", "wait 3");
			assertTrue(out.contains("[bob] » Teleport cancelled: you moved."), out);
			assertFalse(out.contains("(teleport) world 5.5"), out);
			// alice, an operator, sets market's warp where she stands; with the bypass permission
			// bob arrives at once, at the block centre 2.5 64.0 2.5.
			out = host.run("tp alice world 2 64 2", "as alice xplots field setwarp market", "perm bob xplots.warmup.bypass true",
				"as bob plots warp");
			assertTrue(out.contains("[bob] (teleport) world 2.5 64.0 2.5"), out);
			assertFalse(out.contains("Teleporting"), out);
		}
	}

	@Test
	void refusals() {
		try (TestServer host = new TestServer(folder, "--vault")) {
			host.run(TestServer.MARKET);
			// Before bob rents anything, add is refused, warp with no name prints its usage, and
			// the unknown fly lists the subcommands.
			String out = host.run("join bob", "join carol", "join dave", "money bob 500", "as bob plots add carol",
				"as bob plots warp", "as bob plots fly");
			assertTrue(out.contains("[bob] » You don't rent a plot."), out);
			assertTrue(out.contains("[bob] » Usage: /plots warp <>"), out);
			assertTrue(out.contains("[bob] » Usage: /plots [add|remove|home|warp]"), out);
			// market-1 has one member slot, so after carol takes it dave is refused; adding bob
			// himself is refused because owners need no slot.
			out = host.run("click bob right 5 64 9", "slot bob 11", "wait 0.05", "as bob plots add erin", "as bob plots add bob",
				"as bob plots add carol", "as bob plots add carol", "as bob plots add dave", "as bob plots remove erin",
				"as bob plots home market-3", "as bob plots warp nope");
			assertTrue(out.contains("[bob] » erin has never played here."), out);
			assertTrue(out.contains("[bob] » You own it, so you don't need a slot."), out);
			assertTrue(out.contains("[bob] » carol is already a member."), out);
			assertTrue(out.contains("[bob] » market-1 has no free member slots."), out);
			assertTrue(out.contains("[bob] » erin isn't a member."), out);
			assertTrue(out.contains("[bob] » That plot isn't yours."), out);
			assertTrue(out.contains("[bob] » nope has no warp."), out);
			// With two plots, add acts on the one bob stands in.
			out = host.run("perm bob xplots.limit.2 true", "click bob right 13 64 10", "slot bob 11", "wait 0.05",
				"as bob plots add dave", "tp bob world 6 64 12", "as bob plots add dave");
			assertTrue(out.contains("[bob] » You have more than one plot"), out);
			assertTrue(out.contains("[bob] » Added dave to market-3."), out);
		}
	}

	@Test
	void frontLeavesThePlotFacingTheSignAndBadWarpsDontDecode() {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			World world = host.server.getWorld("world");
			Plot plot = host.plugin().plots().plot("market-1");
			// Turned to face into its plot, the spot moves on past the plot's far edge (z 0).
			host.plugin().plots().moveSign(plot, 5, 64, 9, BlockFace.NORTH);
			// With the sign at z 9 facing north, the spot lands at z -0.5, one past the plot's far
			// z 0 edge, with yaw 0 facing +z back across the plot.
			Location front = Places.front(world, plot);
			assertEquals("5.5 64.0 -0.5 0.0", front.getX() + " " + front.getY() + " " + front.getZ() + " " + front.getYaw());
			host.plugin().plots().moveSign(plot, 5, 64, 9, BlockFace.SOUTH_WEST);
			front = Places.front(world, plot);
			// Facing south-west, the spot is one block west and one south of the sign's centre
			// 5.5, 9.5, with yaw -135 looking back north-east at it.
			assertEquals("4.5 64.0 10.5 -135.0", front.getX() + " " + front.getY() + " " + front.getZ() + " " + front.getYaw());
			// Null, blank, four fields, six fields, and five fields with a non-number all decode
			// to null.
			for (String bad : new String[] {null, " ", "1 64 2 0", "1 64 2 0 0 0", "1 64 x 0 0"}) {
				assertNull(Places.decode(world, bad), bad);
			}
		}
	}
}
