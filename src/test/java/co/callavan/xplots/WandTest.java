/*
 * Drives the wand through console lines acting as player clicks. Plain clicks set the corners that
 * field create then uses. A sneaking left click opens a plot's staff menu, whose slots teleport,
 * reset or evict. A sneaking right click turns a sign or moves the nearest plot's sign. Only the
 * wand the plugin gave works, and only while the player has xplots.admin.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the wand, its corners, the staff menu, and turning and moving signs. */
class WandTest {

	@TempDir
	Path folder;

	@Test
	void wandClicksPickTheCornersFieldCreateUses() {
		try (TestServer host = new TestServer(folder)) {
			host.run("join alice op");
			assertTrue(host.run("as alice xplots wand", "inventory alice").contains("  0: xPlots wand | Left click: first corner"));
			// "block deny" shows the click was cancelled, so the wand picks a corner without
			// breaking the block.
			assertTrue(host.run("click alice left 0 63 0").contains("[alice] » Corner 1 set at 0 63 0.\nclick: block deny"));
			// Sizes count both corners: 29 − 0 + 1 = 30 and 70 − 63 + 1 = 8.
			assertTrue(host.run("click alice right 29 70 19").contains("Corner 2 set at 29 70 19 (30 × 8 × 20)."));
			// No select is needed; field create takes the corners picked with the wand.
			assertTrue(host.run("as alice xplots field create market size:9 path:2").contains("2 × 2 = 4 plots of 9×9"));
		}
	}

	@Test
	void onlyTheMarkedWandInStaffHandsPicks() {
		try (TestServer host = new TestServer(folder)) {
			host.run("join alice op", "give alice blaze_rod 1 xPlots wand");
			// A blaze rod given the wand's name doesn't pick corners.
			assertFalse(host.run("click alice left 0 63 0").contains("Corner 1"));
			host.run("as alice xplots wand", "hold alice 1", "perm alice xplots.admin false");
			// The plugin's wand, held in slot 1, stops picking once xplots.admin is taken away.
			assertFalse(host.run("click alice left 0 63 0").contains("Corner 1"));
		}
	}

	@Test
	void sneakLeftOpensTheStaffMenuWhoseButtonsAct() throws InterruptedException {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			host.run("join alice op", "join bob", "xplots plot setowner market-1 bob", "as alice xplots wand", "sneak alice on");
			// 14 63 3 is on the path between market-1 and market-2.
			assertTrue(host.run("click alice left 14 63 3").contains("[alice] » That isn't in a plot."));
			assertTrue(host.run("click alice left 5 64 9").contains("[alice] (menu) market-1 (staff)\n  4: market-1 | Owner: bob"));
			// Slot 11 teleports alice to 5.5 64 10.5, one block past the sign at 5 64 9.
			assertTrue(host.run("slot alice 11", "wait 0.05").contains("[alice] (teleport) world 5.5 64.0 10.5"));

			host.run("set world 6 64 3 stone", "click alice left 6 63 3", "slot alice 15", "wait 0.05");
			// The reset runs over ticks, so the test waits for the stone to clear.
			host.until(() -> host.run("block world 6 64 3").contains("minecraft:air"));
			assertTrue(host.run("block world 6 64 3").contains("minecraft:air"));
			// A reset leaves the owner in place.
			assertTrue(host.run("xplots plot info market-1").contains("Owner: bob"));

			host.run("click alice left 6 63 3");
			assertTrue(host.run("slot alice 13", "wait 0.05").contains("[alice] » Evicted market-1."));
			// Slot 13 evicts the owner, so the plot is free again.
			assertTrue(host.run("xplots plot info market-1").contains("market-1, 9×9, 5 63 0 to 13 70 8: free."));
		}
	}

	@Test
	void sneakRightTurnsASignOrMovesTheNearestOne() {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			host.run("join alice op", "as alice xplots wand", "sneak alice on");
			// One click turns the sign 45 degrees clockwise, from south to south-west.
			assertTrue(host.run("click alice right 5 64 9").contains("Turned market-1's sign to face south-west."));
			assertTrue(host.run("block world 5 64 9").contains("oak_sign[rotation=2] (waxed)\n  front: FOR RENT | market-1"));

			assertTrue(host.run("click alice right 3 63 3").contains("Moved market-1's sign here."));
			assertTrue(host.run("block world 3 64 3").contains("oak_sign[rotation=8] (waxed)\n  front: FOR RENT | market-1"));
			// After the move, the old spot is air.
			assertTrue(host.run("block world 5 64 9").contains("minecraft:air"));
			host.run("tp alice world 3 64 30 90", "set world 8 64 22 stone");
			// The sign goes on the block next to the clicked face, 8 64 23, not on top.
			assertTrue(host.run("click alice right 8 64 22 south").contains("Moved market-3's sign here."));
			assertTrue(host.run("block world 8 64 23").contains("oak_sign[rotation=12]"));

			host.run("set world 3 64 4 stone");
			// Stone already at 3 64 4 fills the spot above the clicked block, so the move is
			// refused.
			assertTrue(host.run("click alice right 3 63 4").contains("There's something in the way there."));
			assertTrue(host.run("click alice right 40 63 4").contains("No plot within 16 blocks of there."));
			// market-2's box ends at x 24. x 40 is refused, and x 39, one block closer, is
			// accepted.
			assertTrue(host.run("click alice right 39 63 4").contains("Moved market-2's sign here."));
		}
	}
}
