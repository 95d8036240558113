/*
 * Drives a TestServer with command lines and checks what staff commands offer for tab completion,
 * the usage lines they print and the ways they refuse. Each test opens its own server on the JUnit
 * temporary folder inside try-with-resources, so it closes when the test ends. A line starting
 * with a player's name, or with "as" and a name, acts as that player; "console" and bare commands
 * act as the console.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: tab completion, usage lines and refusals of the staff commands. */
class CompletionTest {

	@TempDir
	Path folder;

	/**
	 * Runs "complete" on the line and keeps the first output line marked "(completions) ", cutting
	 * those 14 characters off to leave the space-separated offers; orElseThrow fails the test when
	 * no such line appears.
	 */
	private static String offers(TestServer host, String line) {
		return host.run("complete " + line).lines().filter(l -> l.startsWith("(completions) ")).findFirst().orElseThrow().substring(14);
	}

	@Test
	void completesWordsFieldsPlotsSettingsAndPlayers() {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			host.run("join alice op", "join bob");
			// A trailing space asks for the next word, so every subcommand is offered to alice,
			// who joined with op.
			assertEquals("wand select field plot confirm cancel reload", offers(host, "alice xplots "));
			assertEquals("set signs setwarp", offers(host, "alice xplots field s"));
			assertEquals("market-1 market-2 market-3 market-4", offers(host, "alice xplots plot info "));
			assertEquals("add remove home warp", offers(host, "alice plots "));
			// "M" still finds market, so matching ignores case, as it does for "RESET" below.
			assertEquals("market", offers(host, "alice xplots field info M"));
			// "none" is what is printed when nothing is offered, as for a new field's name, which
			// is free text.
			assertEquals("none", offers(host, "alice xplots field create "));
			assertEquals("size:", offers(host, "alice xplots field create x S"));
			assertEquals("sign-position sign-rotation", offers(host, "alice xplots field set market sign-"));
			assertEquals("true false default", offers(host, "alice xplots field set market RESET "));
			assertEquals("remove", offers(host, "alice xplots field setwarp market r"));
			assertEquals("bob", offers(host, "alice xplots plot setowner market-1 b"));
			assertEquals("world world_nether", offers(host, "console xplots select w"));
			// bob joined without op, so no staff subcommand is offered to him at any depth.
			assertEquals("none", offers(host, "bob xplots "));
			assertEquals("none", offers(host, "bob xplots field "));
		}
	}

	@Test
	void usageLinesAndRefusals() {
		try (TestServer host = new TestServer(folder)) {
			host.run("join bob");
			assertTrue(host.run("xplots").contains("» Usage: /xplots <wand|select|field|plot|confirm|cancel|reload>"));
			assertTrue(host.run("xplots foo").contains("» Usage: /xplots <wand|select|field|plot|confirm|cancel|reload>"));
			assertTrue(host.run("xplots field").contains("» Usage: /xplots field <create|delete|list|info|set|signs|setwarp>"));
			assertTrue(host.run("xplots plot foo").contains("» Usage: /xplots plot <create|delete|info|evict|reset|setowner|addmember|removemember>"));
			assertTrue(host.run("xplots field create").contains("» Usage: /xplots field create <name> size:<n or WxD> [path:<n>]"));
			assertTrue(host.run("xplots field info").contains("» Usage: /xplots field info <field>"));
			assertTrue(host.run("xplots FIELD List").contains("No fields yet."));
			// Six numbers instead of seven gets the usage line rather than a number error.
			assertTrue(host.run("xplots select world 0 0 0 1 1").contains("» Usage: /xplots select <world> <x1> <y1> <z1> <x2> <y2> <z2>"));
			assertTrue(host.run("xplots field info nope").contains("There's no field called nope."));
			assertTrue(host.run("xplots wand").contains("» Only a player can do that."));
			assertTrue(host.run("xplots confirm").contains("Nothing is waiting to be confirmed."));
			assertTrue(host.run("xplots cancel").contains("Nothing is waiting to be confirmed."));
			// Each staff command, including ones that would otherwise succeed, must give bob the
			// same permission refusal.
			for (String line : new String[] {"wand", "field list", "plot info market-1", "select world 0 63 0 1 64 1", "confirm", "reload"}) {
				assertTrue(host.run("as bob xplots " + line).contains("[bob] » You don't have permission to do that."), line);
			}
		}
	}
}
