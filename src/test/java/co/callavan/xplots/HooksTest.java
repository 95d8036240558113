/*
 * Checks the PlaceholderAPI and WorldGuard hooks on a TestServer started with the matching flag,
 * where each run call sends scripted commands and returns what they printed. The placeholder test
 * reads values through the papi command before and after alice gets market-1, and again from the
 * path beside it. The two region tests list WorldGuard regions after making, deleting and removing
 * fields and loose plots.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: PlaceholderAPI's %xplots_...% and WorldGuard's regions for fields and loose plots. */
class HooksTest {

	@TempDir
	Path folder;

	@Test
	void placeholdersTellOwnedPlotsAndThePlotStoodIn() {
		try (TestServer host = new TestServer(folder, "--placeholderapi")) {
			host.run(TestServer.MARKET);
			// Before setowner alice owns nothing, so owned reads 0 and time_left is blank, yet
			// plot names market-1 because she stands at x 7 inside it.
			String before = host.run("join alice", "tp alice world 7 64 4", "papi alice [%xplots_owned%|%xplots_time_left%|%xplots_plot%]");
			String out = host.run("xplots plot setowner market-1 alice",
				"papi alice [%xplots_owned%|%xplots_time_left%|%xplots_plot%|%xplots_plot_owner%]",
				"tp alice world 14 64 4", "papi alice [%xplots_plot%|%xplots_plot_owner%|%xplots_other%]");
			assertTrue(before.contains("\n[0||market-1]\n"), before);
			// Either 3d or 2d 23h is accepted, as the lease may be just under three days old by
			// the time it is printed.
			assertTrue(out.matches("(?s).*\n\\[1\\|(3d|2d 23h)\\|market-1\\|alice]\n.*"), out);
			// The path between plots is no plot, and a name that isn't xPlots' is left as written.
			assertTrue(out.contains("\n[||%xplots_other%]\n"), out);
		}
	}

	@Test
	void worldGuardRegionsComeAndGoWithTheFieldAndItsLoosePlots() {
		try (TestServer host = new TestServer(folder, "--worldguard")) {
			host.run(TestServer.MARKET);
			String made = host.run("xplots select world 40 63 0 48 70 8", "xplots plot create market", "regions world");
			// The field's region spans the whole build height, -64 to 319, not the 63 to 70 that
			// was selected.
			assertTrue(made.contains("\nxplots-market (0, -64, 0) to (29, 319, 19) priority 1"), made);
			// The selection at x 40 to 48 lies outside the field's x 0 to 29, so this loose plot
			// gets a region of its own.
			assertTrue(made.contains("\nxplots-market-5 (40, -64, 0) to (48, 319, 8) priority 1"), made);
			assertTrue(host.run("xplots field delete market", "xplots confirm", "regions world").contains("\nno regions in world"));
		}
	}

	@Test
	void aLoosePlotGetsItsOwnRegionOnlyOutsideItsField() {
		try (TestServer host = new TestServer(folder, "--worldguard")) {
			host.run(TestServer.MARKET);
			// The first selection, x 14 to 15, lies inside the field and gets no region; the
			// second lies outside, and its region goes when market-6 is deleted.
			String out = host.run("xplots select world 14 63 0 15 70 8", "xplots plot create market",
				"xplots select world 40 63 0 48 70 8", "xplots plot create market", "xplots plot delete market-6", "regions world");
			assertTrue(out.contains("Made market-5") && out.contains("Deleted market-6"), out);
			assertTrue(out.endsWith("> regions world\nxplots-market (0, -64, 0) to (29, 319, 19) priority 1 build=ALLOW use=ALLOW"
				+ " chest-access=ALLOW interact=ALLOW\n"), out);
		}
	}
}
