/*
 * Exercises the staff field commands through a TestServer: select, create with its particle
 * outline, confirm, cancel and the lapse of an unanswered question, then list, info, set, signs,
 * setwarp and delete. Create only asks; confirm builds the field, signs included. particles reads
 * how many outline particles alice has been shown, so an outline that has stopped shows the same
 * count before and after a wait.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8, 9 and 10: select, field create with its outline, confirm, cancel and lapse, and the other field commands. */
class FieldCommandsTest {

	@TempDir
	Path folder;

	/**
	 * Takes the number after "shown" in the particles output.
	 */
	static int particles(TestServer host) {
		return Integer.parseInt(host.run("particles alice").replaceAll("(?s).*shown (\\d+).*", "$1"));
	}

	@Test
	void selectRefusesUnknownWorldsAndBadNumbers() {
		try (TestServer host = new TestServer(folder)) {
			// Both corners are included: x 0 to 29 is 30 blocks, y 63 to 70 is 8, z 0 to 19 is 20.
			assertTrue(host.run("xplots select world 0 63 0 29 70 19").contains("» Selected 30 × 8 × 20 in world."));
			// Two 9-wide plots and one 2-wide path make 20, which fits both 30 and 20; a third
			// plot would need 31.
			assertTrue(host.run("xplots field create market size:9 path:2").contains("2 × 2 = 4 plots of 9×9, 2-block paths."));
			assertTrue(host.run("xplots select nowhere 0 0 0 1 1 1").contains("There's no world called nowhere."));
			assertTrue(host.run("xplots select world 0 a 0 1 1 1").contains("» a should be a whole number from -30000000 to 30000000."));
			assertTrue(host.run("xplots select world 30000001 0 0 1 1 1").contains("» 30000001 should be a whole number"));
		}
	}

	@Test
	void createOutlinesTheGridThenConfirmBuildsIt() {
		try (TestServer host = new TestServer(folder)) {
			host.run("join alice op", "join bob", "as alice xplots select world 0 63 0 29 70 19");
			assertTrue(host.run("as alice xplots field create market size:9 path:2").contains("4 plots of 9×9, 2-block paths, outlined around you."));
			host.run("wait 1");
			assertTrue(particles(host) > 0);
			assertTrue(host.run("as alice xplots confirm", "wait 1").contains("Made field market: 4 plots, each with its sign."));
			// market-1 covers x 0 to 8 and z 0 to 8, so its sign stands just outside at z 9.
			assertTrue(host.run("block world 5 64 9").contains("oak_sign[rotation=0] (waxed)\n  front: FOR RENT | market-1 | 100 | 3d"));
			assertTrue(host.run("block world 24 64 10").contains("oak_sign[rotation=8] (waxed)\n  front: FOR RENT | market-4"));
			assertTrue(host.run("xplots field list").contains("market in world: 0 of 4 rented"));
			// bob, without op, can't break a block inside the field.
			assertTrue(host.run("break bob 6 63 3").contains("break cancelled"));
		}
	}

	@Test
	void cancelAndLapseDropTheQuestionAndStopTheOutline() {
		try (TestServer host = new TestServer(folder)) {
			host.run("join alice op", "as alice xplots select world 0 63 0 29 70 19", "as alice xplots field create market size:9", "wait 1");
			assertTrue(host.run("as alice xplots cancel").contains("Cancelled. Nothing changed."));
			int shown = particles(host);
			host.run("wait 1");
			assertEquals(shown, particles(host));
			assertTrue(host.run("as alice xplots confirm").contains("Nothing is waiting to be confirmed."));

			host.run("as alice xplots field create market size:9");
			// 2399 ticks keep the question open; a new create replaces it and starts its time
			// again, so confirm still works after another 2399.
			host.server.tick(2399);
			assertTrue(host.run("as alice xplots field create market size:10x20").contains("2 × 1 = 2 plots of 10×20"));
			host.server.tick(2399);
			assertTrue(host.run("as alice xplots confirm", "wait 1").contains("Made field market: 2 plots"));
			host.run("as alice xplots field create bazaar size:5");
			// 2401 ticks is past the limit, so the outline stops and nothing is left to confirm.
			host.server.tick(2401);
			shown = particles(host);
			host.run("wait 1");
			assertEquals(shown, particles(host));
			assertTrue(host.run("as alice xplots confirm").contains("Nothing is waiting to be confirmed."));
		}
	}

	@Test
	void createRefusesBadWordsNamesSizesAndPlaces() {
		try (TestServer host = new TestServer(folder)) {
			assertTrue(host.run("xplots field create market size:9").contains("Select the area first"));
			host.run("xplots select world 100 63 100 164 70 164");
			// 100 to 164 is 65 blocks each way, and plots of 1 with no path make 65 × 65 = 4225.
			assertTrue(host.run("xplots field create huge size:1 path:0").contains("4225 plots is more than the 4096 a field can have."));
			host.run("xplots select world 0 63 0 29 70 19");
			String usage = "» Usage: /xplots field create <name> size:<n or WxD> [path:<n>]";
			for (String words : new String[] {"", "market", "market path:2", "market size:9 junk", "market size:1x2x3"}) {
				assertTrue(host.run("xplots field create " + words).contains(usage), words);
			}
			// "3x" leaves the depth empty, so the message starts with the empty text and then a
			// space.
			assertTrue(host.run("xplots field create market size:3x").contains("»  should be a whole number from 1 to 256."));
			assertTrue(host.run("xplots field create market size:257").contains("257 should be a whole number from 1 to 256."));
			assertTrue(host.run("xplots field create market size:9 path:x").contains("x should be a whole number from 0 to 64."));
			assertTrue(host.run("xplots field create bad! size:9").contains("Field names are up to 24 lowercase letters"));
			// 31 is wider than the 30-block selection.
			assertTrue(host.run("xplots field create market size:31").contains("Not even one plot of that size fits"));
			host.run("xplots field create Market size:9 path:2", "join alice op", "as alice xplots select world 0 63 0 29 70 19",
				"as alice xplots field create market size:9", "xplots confirm", "wait 1");
			// By the time alice confirms, a field called market exists, so the name is checked
			// again at confirm, not only at create.
			assertTrue(host.run("as alice xplots confirm").contains("There's already a field called market."));
			assertTrue(host.run("xplots field create market size:9").contains("There's already a field called market."));
			// other uses the same selection as market.
			assertTrue(host.run("xplots field create other size:9").contains("That overlaps the field market."));
		}
	}

	@Test
	void fieldListInfoSetSignsSetwarpAndDelete() {
		try (TestServer host = new TestServer(folder)) {
			assertTrue(host.run("xplots field list").contains("No fields yet."));
			host.run(TestServer.MARKET);
			host.run("join alice op");
			assertTrue(host.run("xplots field set market price 5").contains("Set market's price to 5."));
			assertTrue(host.run("xplots field info market").contains("4 plots of 9×9, 0 rented.\n price: 5 (this field's own)\n period: 3d\n"));
			assertTrue(host.run("block world 5 64 9").contains("market-1 | 5 | 3d"));
			assertTrue(host.run("xplots field set market price -1").contains("» price must be 0 or more."));
			assertTrue(host.run("xplots field set market colour red").contains("colour isn't a setting. Use one of: price, period"));
			assertTrue(host.run("xplots field set market price").contains("Usage: /xplots field set <field> <setting> <value or default>"));
			// DEFAULT in any case drops the field's own price, so info shows the config's 100
			// again.
			assertTrue(host.run("xplots field set market price DEFAULT").contains("market now uses the config's price."));
			assertTrue(host.run("xplots field info market").contains(" price: 100\n"));

			// market-1's sign moves from 5 64 9 to 9 64 9, and its old spot becomes air.
			assertTrue(host.run("xplots field set market sign-position middle").contains("Moved 4 signs."));
			assertTrue(host.run("block world 9 64 9").contains("front: FOR RENT | market-1"));
			assertTrue(host.run("block world 5 64 9").contains("minecraft:air"));
			assertTrue(host.run("xplots field signs market").contains("Every sign in market is already middle, straight."));
			// The sneaking wand click inside market-1 puts that plot's sign off the field's
			// setting, so signs has one sign to put back.
			host.run("as alice xplots wand", "sneak alice on", "click alice right 3 63 3");
			assertTrue(host.run("xplots field signs market").contains("Moved 1 sign in market to middle, straight."));
			assertTrue(host.run("block world 9 64 9").contains("front: FOR RENT | market-1"));

			// setwarp takes the sender's position, so the console can't set one.
			assertTrue(host.run("xplots field setwarp market").contains("Only a player can do that."));
			assertTrue(host.run("as alice xplots field setwarp market").contains("Set market's warp here: /plots warp market."));
			assertTrue(host.run("xplots field info market").contains("warp: set"));
			assertTrue(host.run("xplots field setwarp market remove").contains("Removed market's warp."));
			assertTrue(host.run("xplots field info market").contains("warp: none"));

			// Delete only asks; the field is still listed until confirm.
			assertTrue(host.run("xplots field delete market").contains("Delete market and its 4 plots?"));
			assertTrue(host.run("xplots field list").contains("market in world"));
			assertTrue(host.run("xplots confirm").contains("Deleted market."));
			assertTrue(host.run("xplots field list").contains("No fields yet."));
			// Deleting takes the signs away too.
			assertTrue(host.run("block world 9 64 9").contains("minecraft:air"));
			assertTrue(host.run("xplots field info market").contains("There's no field called market."));
		}
	}
}
