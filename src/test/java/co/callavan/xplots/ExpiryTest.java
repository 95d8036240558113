/*
 * Checks the end of a lease and the warnings before it, moving a lease's expiry by hand and
 * calling reschedule so the expiry timer picks up the new time. The first test waits with until
 * for the plot to be put back, then reads the sign and a PlaceholderAPI count; the second checks
 * which warning a join or the timer gives and what the lease records as warned.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.callavan.xplots.model.Lease;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 17: warnings a day and an hour ahead, then the lease ends, the owner is told, the plot is put back
 * and its sign says free.
 */
class ExpiryTest {

	@TempDir
	Path folder;

	/**
	 * The last line of the output once trailing whitespace is stripped, where a single papi answer
	 * lands.
	 */
	static String last(String output) {
		String[] lines = output.strip().split("\n");
		return lines[lines.length - 1];
	}

	@Test
	void aLapsedLeaseEndsTellsTheOwnerResetsThePlotAndFreesTheSign() throws Exception {
		try (TestServer host = new TestServer(folder, "--vault", "--placeholderapi")) {
			host.run(TestServer.MARKET);
			// The stone alice places inside market-1 is how the test sees the plot being put back.
			host.run("join alice", "money alice 500", "tp alice world 5 64 10", "click alice right 5 64 9", "slot alice 11",
				"wait 0.05", "place alice 7 64 3 minecraft:stone");
			assertEquals("1", last(host.run("papi alice %xplots_owned%")));
			// One millisecond in the past makes the lease lapse as soon as the rescheduled timer
			// runs.
			host.plugin().plots().plot("market-1").lease().expires(System.currentTimeMillis() - 1);
			host.plugin().expiry().reschedule();
			host.until(() -> host.server.getWorld("world").getBlockAt(7, 64, 3).getType().isAir());
			String out = host.run("block world 5 64 9", "papi alice %xplots_owned%");
			assertTrue(host.output().contains("[alice] » market-1's rent ran out, so it's free again."));
			assertTrue(out.contains("front: FOR RENT | market-1 | $100.00 | 3d"), out);
			assertEquals("0", last(out));
		}
	}

	@Test
	void theDayWarningComesOnJoinTheHourOneOnlineEachOnce() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			host.run("join alice", "xplots plot setowner market-1 alice", "quit alice");
			Lease lease = host.plugin().plots().plot("market-1").lease();
			assertEquals(Lease.WARNED_NONE, lease.warned());
			// 23 hours less 30 seconds is 22h 59m 30s, within a day, so joining gives the day
			// warning shown as 22h 59m.
			lease.expires(System.currentTimeMillis() + 23 * 3_600_000L - 30_000);
			assertTrue(host.run("join alice").contains("[alice] » market-1's rent runs out in 22h 59m."));
			// The day warning is recorded on the lease, so a second join says nothing.
			assertFalse(host.run("quit alice", "join alice").contains("runs out"));
			// The hour warning is due 100 ms from now: the timer wakes for it.
			lease.expires(System.currentTimeMillis() + 3_600_100L);
			host.plugin().expiry().reschedule();
			Thread.sleep(150);
			assertTrue(host.run("wait 0.2").contains("[alice] » market-1's rent runs out in 59m."));
			assertEquals(Lease.WARNED_HOUR, lease.warned());
		}
	}
}
