package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import co.callavan.xplots.model.Plot;
import co.callavan.xplots.rent.Rentals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 and 15: your own sign or /plots opens your plot's menu; someone else's sign says who rents it. */
class PlotMenuTest {

	@TempDir
	Path folder;

	private static TestServer rented(Path folder) {
		TestServer host = new TestServer(folder, "--vault");
		host.run(TestServer.MARKET);
		host.run("join bob", "join carol", "money bob 500", "click bob right 5 64 9", "slot bob 11", "wait 0.05");
		return host;
	}

	@Test
	void plotMenuPaysBuysSlotsAddsMembersTeleportsAndAbandons() {
		try (TestServer host = rented(folder)) {
			String out = host.run("xplots field set market abandon-refund 50", "click bob right 5 64 9");
			// A 3d period and 7d at most ahead: one period fits, two and three don't.
			assertTrue(out.contains("  10: Pay 1× rent | Costs $100.00 | Adds 3d\n  11: Pay 2× rent | That's more"), out);
			assertTrue(out.contains("  12: Pay 3× rent | That's more"), out);
			out = host.run("slot bob 10", "wait 0.05", "slot bob 11", "wait 0.05", "slot bob 15", "wait 0.05", "money bob");
			assertTrue(out.contains("[bob] » Paid $100.00."), out);
			assertTrue(out.contains("[bob] » Rent can be paid at most 1w ahead."), out);
			assertTrue(out.contains("[bob] » Bought a member slot for market-1. It has 2 now."), out);
			assertTrue(out.contains("bob has $250.00"), out);
			out = host.run("slot bob 14", "wait 0.05", "slot bob 30", "wait 0.05", "slot bob 0", "wait 0.05");
			assertTrue(out.contains("(menu) Add a member\n  0: carol | Click to add."), out);
			assertTrue(out.contains("[bob] » Added carol to market-1."), out);
			out = host.run("slot bob 0", "wait 0.05", "perm bob xplots.warmup.bypass true", "slot bob 32", "wait 0.05",
				"slot bob 16", "wait 0.05");
			assertTrue(out.contains("[bob] » Removed carol from market-1."), out);
			assertTrue(out.contains("[bob] (teleport) world 5.5 64.0 10.5"), out);
			out = host.run("as bob plots", "slot bob 22", "wait 0.05", "slot bob 11", "wait 0.05", "xplots plot info market-1");
			assertTrue(out.contains("[bob] » market-1 is no longer yours."), out);
			// About 6 days left of a 3d period at 100, half of it back.
			assertTrue(out.matches("(?s).*\\[bob] » You got back \\$(99\\.99|100\\.00)\\..*"), out);
			assertTrue(out.contains("market-1, 9×9, 5 63 0 to 13 70 8: free."), out);
		}
	}

	@Test
	void someoneElsesSignSaysWhoRentsIt() {
		try (TestServer host = rented(folder)) {
			String out = host.run("click carol right 5 64 9");
			assertTrue(out.matches("(?s).*\\[carol] » market-1 is rented by bob for (2d 23h|3d)\\. Members: none\\..*"), out);
			assertFalse(out.contains("(menu)"), out);
		}
	}

	@Test
	void severalPlotsAreListedAndThePickerPages() {
		try (TestServer host = rented(folder)) {
			String out = host.run("perm bob xplots.limit.2 true", "click bob right 13 64 10", "slot bob 11", "wait 0.05",
				"as bob plots", "slot bob 1", "wait 0.05");
			assertTrue(out.contains("(menu) Your plots\n  0: market-1 | Time left"), out);
			assertTrue(out.contains("  1: market-3 | Time left"), out);
			assertTrue(out.contains("[bob] (menu) market-3\n"), out);
			// carol and 46 more: 45 heads a page, the last two by name on page 2.
			for (int i = 0; i < 46; i++) host.run("join p" + (i < 10 ? "0" : "") + i);
			out = host.run("slot bob 14", "wait 0.05", "slot bob 30", "wait 0.05");
			assertTrue(out.contains("  44: p43 | Click to add.\n  49: Back\n  53: Next page"), out);
			out = host.run("slot bob 53", "wait 0.05");
			assertTrue(out.contains("(menu) Add a member\n  0: p44 | Click to add.\n  1: p45 | Click to add.\n  45: Previous page\n  49: Back\n"), out);
			out = host.run("slot bob 1", "wait 0.05", "slot bob 30", "wait 0.05");
			assertTrue(out.contains("[bob] » Added p45 to market-3."), out);
			assertTrue(out.contains("[bob] » market-3 has no free member slots."), out);
		}
	}

	@Test
	void payingKeepsPrepaidTimeWithinTheMaximumAndOnlyForTheOwner() {
		try (TestServer host = rented(folder)) {
			Rentals rentals = host.plugin().rentals();
			Plot plot = host.plugin().plots().plot("market-1");
			long day = 86_400_000L;
			long now = System.currentTimeMillis();
			// 4 days left and a 3d period make 7d: allowed with half a minute over, not with two minutes.
			plot.lease().expires(now + 4 * day + 30_000);
			assertTrue(rentals.canPay(plot, 1));
			plot.lease().expires(now + 4 * day + 120_000);
			assertFalse(rentals.canPay(plot, 1));
			// A lapsed lease counts from now.
			plot.lease().expires(now - 5 * day);
			assertTrue(rentals.canPay(plot, 2));
			assertFalse(rentals.canPay(plot, 3));
			// A menu left open after the plot was taken back pays nothing.
			plot.lease().expires(now + day);
			String out = host.run("click bob right 5 64 9", "xplots plot evict market-1", "slot bob 10", "wait 0.05", "money bob");
			assertTrue(out.contains("[bob] » That plot isn't yours."), out);
			assertTrue(out.contains("bob has $400.00"), out);
		}
	}
}
