/*
 * Runs a plot reset end to end through the console and checks what it leaves behind. The reset is
 * spread over ticks, a player standing in the plot ends up in front of it, a dropped item is
 * removed, and the sign still reads FOR RENT. The test advances the reset only through host.until,
 * which ticks the server between checks.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInEntity;

/** Job 20: a plot put back over ticks, players moved out front, loose items removed, the sign kept. */
class ResetsTest {

	@TempDir
	Path folder;

	@Test
	void aResetWorksOverTicksMovesPlayersOutRemovesItemsAndKeepsTheSign() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			// A 1 ms budget per tick makes a 257-block-tall plot take several ticks. This edit has
			// to come before "xplots reload", which reads config.yml.
			TestServer.edit(folder, "reset-ms-per-tick: 5", "reset-ms-per-tick: 1");
			// One plot of 16 x 257 x 16 blocks; with a one-block path its sign stands inside it, at 0 64 15.
			host.run("xplots reload", "xplots select world 0 63 0 15 319 15", "xplots field create tall size:16 path:1",
				"xplots confirm");
			// Field creation finishes on a later tick, so the test waits for its message before
			// placing blocks in the plot.
			host.until(() -> host.output().contains("Made field tall"));
			World world = host.server.getWorld("world");
			host.run("set world 3 64 3 minecraft:stone", "set world 3 318 3 minecraft:stone", "join bob",
				"tp bob world 4 64 4");
			// The item is kept so the test can check afterwards that the reset removed it.
			Item item = world.dropItem(new Location(world, 6.5, 64, 6.5), new ItemStack(Material.DIRT));
			host.run("xplots plot reset tall-1");
			host.until(() -> world.getBlockAt(3, 64, 3).getType().isAir());
			// When the low stone has cleared, the stone at y 318 must still be there, which shows
			// the reset ran over more than one tick.
			assertEquals(Material.STONE, world.getBlockAt(3, 318, 3).getType(), "done in one tick");
			host.until(() -> host.output().contains("Put tall-1 back as it was made."));
			assertTrue(world.getBlockAt(3, 318, 3).getType().isAir());
			// bob stood at 4 64 4 inside the plot (x and z 0 to 15) and lands at 0.5 64 16.5, one
			// block past the plot's z edge.
			assertTrue(host.output().contains("[bob] (teleport) world 0.5 64.0 16.5"));
			assertFalse(((StandInEntity) item).isValid(), "the item is still there");
			assertTrue(host.run("block world 0 64 15").contains("front: FOR RENT | tall-1"));
		}
	}
}
