/*
 * Checks plot protection. The first test drives scripted player actions and an explosion,
 * expecting people other than the renter and members to be refused in a plot and nobody to build
 * on paths or signs. The second fires Bukkit events for liquids, pistons, fire, growth, dispensers
 * and falling blocks straight through the plugin manager. It checks that nothing is carried from
 * one area into another: a plot, the path or the ground off the field.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInFallingBlock;
import standin.StandInWorld;

/** Job 18: only the renter and members build in a plot; world events don't cross from one plot to another. */
class ProtectionTest {

	/**
	 * The action-bar line a refused bob gets; the tests count how often it appears, because
	 * repeats are held back for a time.
	 */
	private static final String NOTE = "[bob] (action bar) You can't do that in this plot.";

	@TempDir
	Path folder;

	@Test
	void onlyTheRenterAndMembersBuildAndUseAndExplosionsLeaveThePlotWhole() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			host.run("join alice", "join bob", "xplots plot setowner market-1 alice");
			// alice, the owner, places a chest; bob, neither owner nor member, then tries to break
			// it, open it and place stone, and each try is refused.
			String out = host.run("place alice 7 64 3 minecraft:chest", "break bob 7 64 3", "click bob right 7 64 3",
				"place bob 8 64 3 minecraft:stone", "click alice right 7 64 3");
			assertTrue(out.contains("placed minecraft:chest"));
			assertTrue(out.contains("break cancelled") && out.contains("place cancelled"), out);
			assertTrue(out.contains("> click bob right 7 64 3\nclick: block deny"));
			// The same click by alice, the owner, is not denied.
			assertFalse(out.contains("> click alice right 7 64 3\nclick: block deny"));
			// One note, however many refusals within 1.5 s.
			assertEquals(out.indexOf(NOTE), out.lastIndexOf(NOTE));
			// Paths and plot signs are nobody's.
			out = host.run("break alice 14 63 4", "break alice 5 64 9");
			// Splitting on the phrase gives one more piece than matches, so 2 means the path block
			// at 14 63 4 and the sign at 5 64 9 were both kept, even against the owner.
			assertEquals(2, out.split("break cancelled").length - 1);
			// Sleeping past the 1.5 s window lets the note show again for bob's next refusal.
			Thread.sleep(1600);
			assertTrue(host.run("break bob 14 63 4").contains(NOTE));
			// Once alice adds bob as a member, his break goes through.
			assertTrue(host.run("as alice plots add bob", "break bob 7 64 3").contains("broken"));
			// Lit TNT just off the plot's north edge: the ground off the field goes, the plot stays.
			out = host.run("explode world 9 64 -2 4", "block world 9 63 0", "block world 9 63 -1");
			assertTrue(out.contains("> block world 9 63 0\nminecraft:grass_block"), out);
			assertTrue(out.contains("> block world 9 63 -1\nminecraft:air"), out);
		}
	}

	/**
	 * Dispatches the event to every registered listener and reports whether one cancelled it; the
	 * type bound lets one helper serve each cancellable event below.
	 */
	private static <E extends Event & Cancellable> boolean cancelled(E event) {
		Bukkit.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	@Test
	void liquidsPistonsFireGrowthDispensersAndFallingBlocksDontCrossIntoAnotherPlot() {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			// The cast is for StandInWorld's set, which places the fire and dispensers below.
			StandInWorld world = (StandInWorld) host.server.getWorld("world");
			// market-1 is x 5..13, z 0..8; x 14..15 is path; market-2 starts at x 16; z -1 is off the field.
			Block inside = world.getBlockAt(7, 64, 1), edge = world.getBlockAt(7, 64, 0), off = world.getBlockAt(7, 64, -1);
			Block path = world.getBlockAt(14, 64, 1), path2 = world.getBlockAt(15, 64, 1), other = world.getBlockAt(16, 64, 1);
			// Flow is cancelled from the path into market-2, from off the field into market-1's
			// edge, from market-1 onto the path, and from its z 8 row to z 9 outside it.
			assertTrue(cancelled(new BlockFromToEvent(path2, other)));
			assertTrue(cancelled(new BlockFromToEvent(off, edge)));
			assertTrue(cancelled(new BlockFromToEvent(inside, path)));
			assertTrue(cancelled(new BlockFromToEvent(world.getBlockAt(5, 64, 8), world.getBlockAt(5, 64, 9))));
			// Flow out of a plot onto ground off the field, along the path, or within one plot is
			// allowed.
			assertFalse(cancelled(new BlockFromToEvent(edge, off)));
			assertFalse(cancelled(new BlockFromToEvent(path, path2)));
			assertFalse(cancelled(new BlockFromToEvent(inside, edge)));

			// A piston off the field pushing the z -1 block south would move it to z 0 inside
			// market-1, so it is cancelled; one inside pushing north out of the plot is not.
			assertTrue(cancelled(new BlockPistonExtendEvent(world.getBlockAt(7, 64, -2), List.of(off), BlockFace.SOUTH)));
			assertFalse(cancelled(new BlockPistonExtendEvent(inside, List.of(edge), BlockFace.NORTH)));

			world.set(7, 64, -1, "minecraft:fire");
			world.set(7, 64, 2, "minecraft:fire");
			// Fire spreading from off the field into the edge is cancelled, while spreading
			// between two blocks of the same plot is not.
			assertTrue(cancelled(new BlockSpreadEvent(edge, off)));
			assertFalse(cancelled(new BlockSpreadEvent(inside, world.getBlockAt(7, 64, 2))));
			// A burn with no igniting block is cancelled, but one lit from the edge of the same
			// plot is allowed.
			assertTrue(cancelled(new BlockBurnEvent(inside, null)));
			assertFalse(cancelled(new BlockBurnEvent(inside, edge)));
			// Igniting the plot edge from off the field is cancelled; the reverse direction is
			// allowed.
			assertTrue(cancelled(new BlockIgniteEvent(edge, null, off)));
			assertFalse(cancelled(new BlockIgniteEvent(off, null, edge)));

			List<BlockState> grown = new ArrayList<>(List.of(world.getBlockAt(7, 65, 1).getState(),
				world.getBlockAt(14, 65, 1).getState(), world.getBlockAt(16, 65, 1).getState()));
			StructureGrowEvent grow = new StructureGrowEvent(new Location(world, 7, 64, 1), null, grown);
			Bukkit.getPluginManager().callEvent(grow);
			// The growth is rooted at x 7, so only its block in market-1 stays; the parts on the
			// path at x 14 and in market-2 at x 16 are dropped from the list.
			assertEquals(List.of(7), grow.getBlocks().stream().map(state -> state.getBlock().getX()).toList());

			world.set(13, 64, 4, "minecraft:dispenser[facing=east]");
			world.set(12, 64, 4, "minecraft:dispenser[facing=east]");
			// x 13 is market-1's last column, so the east-facing dispenser there would reach the
			// path at x 14 and is cancelled; the one at x 12 reaches x 13 inside.
			assertTrue(cancelled(new BlockDispenseEvent(world.getBlockAt(13, 64, 4))));
			assertFalse(cancelled(new BlockDispenseEvent(world.getBlockAt(12, 64, 4))));

			StandInFallingBlock sand = new StandInFallingBlock(new Location(world, 7, 70, 1));
			// Sand falling above market-1 may land inside it, but not in market-2 at x 16.
			assertFalse(cancelled(new EntityChangeBlockEvent(sand, inside)));
			assertTrue(cancelled(new EntityChangeBlockEvent(sand, other)));
		}
	}
}
