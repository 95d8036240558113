/*
 * Edits config.yml on disk through TestServer.edit, then runs /xplots reload and checks what
 * changed, what was refused and which warnings were printed. The edits take no effect until the
 * reload, which is what lets the first test see old and new behaviour in one server. A value that
 * is bad or missing falls back to its own default, so the final config equals XPConfig.DEFAULTS.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.callavan.xplots.config.XPConfig;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: config.yml edited and applied with /xplots reload, by staff only; a bad value falls back to its default. */
class ConfigTest {

	@TempDir
	Path folder;

	@Test
	void reloadAppliesTheEditedConfigForStaffOnly() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			host.run("join bob", "tp bob world 5 64 10");
			TestServer.edit(folder, "You don't rent a plot.", "No plot for you.");
			TestServer.edit(folder, "max-plots: 1", "max-plots: 0");
			String refused = host.run("as bob xplots reload", "as bob xplots field list", "as bob plots");
			// Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces:
			// bob is refused reload and field list, but /plots is his own command.
			assertEquals(2, refused.split("\\[bob] » You don't have permission to do that\\.", -1).length - 1, refused);
			assertTrue(refused.contains("[bob] » You don't rent a plot."), refused);
			// After the reload bob clicks market-1's sign and slot 11 of the menu that opens; the
			// wait lets the action run, since menu actions are scheduled for after the click, and
			// max-plots 0 refuses it.
			String out = host.run("xplots reload", "as bob plots", "click bob right 5 64 9", "slot bob 11", "wait 0.1");
			assertTrue(out.contains("» Reloaded config.yml."), out);
			assertTrue(out.contains("[bob] » No plot for you."), out);
			assertTrue(out.contains("[bob] » You can't rent more than 0 plots at once."), out);
		}
	}

	@Test
	void theWrittenFileReadsBackAsTheDefaults() {
		// The first server writes config.yml and closes; the second reads that file, and no
		// warning may mention it.
		new TestServer(folder).close();
		try (TestServer host = new TestServer(folder)) {
			assertFalse(host.output().contains("config.yml"), host.output());
			assertEquals(XPConfig.DEFAULTS, host.plugin().config());
		}
	}

	@Test
	void badOrMissingValuesFallBackToTheirDefaultsWithAWarningNamingTheKey() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			// Each pair is the text to find and its replacement; the last removes the
			// abandon-refund line outright, so the key is missing rather than bad.
			String[][] edits = {{"period: 3d", "period: 0s"}, {"max-prepaid: 1w", "max-prepaid: abc"},
				{"material: gold_nugget", "material: no_such_item"}, {"max-plots: 1", "max-plots: 1001"},
				{"type: vault", "type: gold"}, {"  abandon-refund: 0\n", ""}};
			for (String[] edit : edits) {
				TestServer.edit(folder, edit[0], edit[1]);
			}
			String out = host.run("xplots reload");
			for (String warning : List.of("plots.period must be longer than nothing; using 3d.",
					"plots.max-prepaid isn't a length of time, such as 3d or 12h; using 1w.",
					"currency.item.material isn't a material, such as oak_sign; using gold_nugget.",
					"max-plots must be from 0 to 1000; using 1.", "currency.type isn't one of vault, item; using vault.",
					"plots.abandon-refund is missing; using 0.")) {
				assertTrue(out.contains("[xPlots] WARN: config.yml: " + warning), warning + "\n" + out);
			}
			assertEquals(XPConfig.DEFAULTS, host.plugin().config());
		}
	}
}
