package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: a free plot's sign opens the rent menu; confirming pays and rents, or says why not. */
class RentTest {

	@TempDir
	Path folder;

	@Test
	void confirmPaysAndRents() {
		try (TestServer host = new TestServer(folder, "--vault")) {
			host.run(TestServer.MARKET);
			String out = host.run("join bob", "money bob 500", "click bob right 5 64 9");
			assertTrue(out.contains("[bob] (menu) Rent market-1?\n  11: Rent for $100.00"), out);
			// The filler and the info button do nothing; no button comes out of the menu.
			out = host.run("slot bob 0", "slot bob 13", "wait 0.05", "slot bob 11", "wait 0.05", "money bob",
				"xplots plot info market-1");
			assertFalse(out.contains("(took)"), out);
			assertTrue(out.contains("[bob] » You rented market-1 for $100.00."), out);
			assertTrue(out.contains("bob has $400.00"), out);
			assertTrue(out.contains("Owner: bob"), out);
		}
	}

	@Test
	void limitIsMaxPlotsOrTheHighestLimitPermission() {
		try (TestServer host = new TestServer(folder, "--vault")) {
			host.run(TestServer.MARKET);
			host.run("join bob", "money bob 500", "click bob right 5 64 9", "slot bob 11", "wait 0.05");
			// A malformed node, a denied one and one below max-plots change nothing.
			String out = host.run("perm bob xplots.limit.x true", "perm bob xplots.limit.5 false",
				"perm bob xplots.limit.0 true", "click bob right 13 64 10", "slot bob 11", "wait 0.05");
			assertTrue(out.contains("[bob] » You can't rent more than 1 plot at once."), out);
			out = host.run("perm bob xplots.limit.2 true", "click bob right 13 64 10", "slot bob 11", "wait 0.05",
				"click bob right 16 64 9", "slot bob 11", "wait 0.05", "money bob");
			assertTrue(out.contains("[bob] » You rented market-3"), out);
			assertTrue(out.contains("[bob] » You can't rent more than 2 plots at once."), out);
			assertTrue(out.contains("bob has $300.00"), out);
		}
	}

	@Test
	void refusedWhenBrokeTakenOrResetting() {
		try (TestServer host = new TestServer(folder, "--vault")) {
			host.run(TestServer.MARKET);
			String out = host.run("join bob", "join carol", "money bob 50", "money carol 500",
				"click bob right 16 64 9", "slot bob 11", "wait 0.05", "money bob");
			assertTrue(out.contains("[bob] » You need $100.00 for that."), out);
			assertTrue(out.contains("bob has $50.00"), out);
			// Both have market-2's menu open; the first to confirm rents it, the other pays nothing.
			out = host.run("money bob 500", "click bob right 16 64 9", "click carol right 16 64 9", "slot carol 11",
				"slot bob 11", "wait 0.05", "money bob");
			assertTrue(out.contains("[carol] » You rented market-2"), out);
			assertTrue(out.contains("[bob] » Someone rented that plot first."), out);
			assertTrue(out.contains("bob has $500.00"), out);
			// A reset takes a tick or more; a confirm on the tick it starts finds the plot busy.
			out = host.run("click bob right 24 64 10", "xplots plot reset market-4", "slot bob 11", "wait 0.05", "money bob");
			assertTrue(out.contains("[bob] » That isn't available right now."), out);
			assertTrue(out.contains("bob has $500.00"), out);
		}
	}
}
