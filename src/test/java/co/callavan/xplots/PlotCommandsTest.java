/*
 * Drives the admin /xplots plot subcommands on a TestServer preloaded with the MARKET script. The
 * first test takes one loose plot through its whole life in order: create, setowner, member
 * changes, reset, evict and delete, checking the sign, info text and blocks after each step. The
 * second collects the refusals for missing arguments, unknown names, unrented plots, overlaps, an
 * oversize area and a selection in another world.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: /xplots plot create, delete, info, evict, reset, setowner, addmember, removemember. */
class PlotCommandsTest {

	@TempDir
	Path folder;

	@Test
	void plotCommandsShapeAndHandOverPlots() throws InterruptedException {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			// The 6×6 selection at x 40 to 45 lies outside the field's plots, so it becomes the
			// next number, market-5.
			host.run("join alice", "join bob", "xplots select world 40 63 0 45 70 5");
			assertTrue(host.run("xplots plot create market", "wait 1").contains("Made market-5."));
			// Block 40 64 6 is one past the plot's z 5 edge, where its sign shows it free.
			assertTrue(host.run("block world 40 64 6").contains("front: FOR RENT | market-5"));
			assertTrue(host.run("xplots plot info market-5").contains("» market-5, 6×6, 40 63 0 to 45 70 5: free."));

			// setowner starts a lease of the field's 3-day period; the time left reads 3d or 2d
			// 23h depending on how much has passed.
			assertTrue(host.run("xplots plot setowner market-5 bob").matches("(?s).*market-5 is bob's, for (3d|2d 23h)\\..*"));
			// addmember messages the added player, so alice's output carries the notice naming
			// bob.
			assertTrue(host.run("xplots plot addmember market-5 alice").contains("[alice] » bob added you to market-5."));
			// Members (1/1) means the plot has one member slot, now taken.
			assertTrue(host.run("xplots plot info market-5").matches("(?s).*Owner: bob, (3d|2d 23h) left\n Members \\(1/1\\): alice.*"));
			assertTrue(host.run("xplots plot removemember market-5 alice").contains("Removed alice from market-5."));
			assertTrue(host.run("xplots plot info market-5").contains("Members (0/1): none"));

			// Stone placed after the plot was made is undone by reset, which is not done within
			// the run call, so host.until waits for its closing message.
			host.run("set world 41 64 1 stone", "xplots plot reset market-5");
			host.until(() -> host.output().contains("Put market-5 back as it was made."));
			assertTrue(host.run("block world 41 64 1").contains("minecraft:air"));
			assertTrue(host.run("xplots plot evict market-5").contains("Evicted bob from market-5."));
			assertTrue(host.run("xplots plot info market-5").contains(": free."));

			assertTrue(host.run("xplots plot delete market-5").contains("Deleted market-5."));
			// Deleting the plot takes its sign away as well, leaving air at 40 64 6.
			assertTrue(host.run("block world 40 64 6").contains("minecraft:air"));
			assertTrue(host.run("xplots plot info market-5").contains("There's no plot called market-5."));
		}
	}

	@Test
	void plotCommandsRefuseWhatCannotBe() {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			// alice stands at x 7 inside market-1, so info without a plot name finds it from her
			// position.
			host.run("join alice op", "tp alice world 7 64 3");
			assertTrue(host.run("as alice xplots plot info").contains("[alice] » market-1, 9×9"));
			// x 14 is the path between market-1 and market-2, so info with no name falls back to
			// its usage line.
			host.run("tp alice world 14 64 3");
			assertTrue(host.run("as alice xplots plot info").contains("Usage: /xplots plot info [plot]"));
			// The console has no position to find a plot from, so evict without a name prints
			// usage.
			assertTrue(host.run("xplots plot evict").contains("Usage: /xplots plot evict [plot]"));
			// Plot names are matched without regard to case.
			assertTrue(host.run("xplots plot info Market-1").contains("» market-1, 9×9"));
			assertTrue(host.run("xplots plot info nope").contains("There's no plot called nope. Plots are named like box-12."));
			assertTrue(host.run("xplots plot evict market-1").contains("market-1 isn't rented."));
			assertTrue(host.run("xplots plot addmember market-1 alice").contains("market-1 isn't rented, so it has no members."));
			assertTrue(host.run("xplots plot setowner market-1").contains("Usage: /xplots plot setowner <plot> <player>"));
			assertTrue(host.run("xplots plot setowner market-1 nobody").contains("nobody has never played here."));

			// alice has made no selection of her own, so create refuses her.
			assertTrue(host.run("as alice xplots plot create market").contains("Select the area first"));
			assertTrue(host.run("xplots plot create").contains("Usage: /xplots plot create <field>"));
			host.run("xplots select world 10 63 0 45 70 5");
			// x 10 to 45 runs across market-1's x 5 to 13.
			assertTrue(host.run("xplots plot create market").contains("That overlaps the plot market-1."));
			assertTrue(host.run("xplots plot create nope").contains("There's no field called nope."));
			host.run("xplots select world 100 63 0 356 70 5");
			// x 100 to 356 is 257 blocks across, one more than the limit of 256.
			assertTrue(host.run("xplots plot create market").contains("A plot can be at most 256 blocks across."));
			host.run("xplots select world_nether 100 63 0 110 70 5");
			// The market field lies in world, so an area selected in world_nether is refused.
			assertTrue(host.run("xplots plot create market").contains("That's in another world from market."));
		}
	}
}
