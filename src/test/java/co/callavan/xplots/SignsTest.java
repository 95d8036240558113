package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: free / rented / expiring text, kept current every minute, put back, redrawn when the chunk loads. */
class SignsTest {

	@TempDir
	Path folder;

	@Test
	void signsReadTheirStateStayCurrentAndComeBack() throws Exception {
		try (TestServer host = new TestServer(folder, "--vault")) {
			TestServer.edit(folder, "- <gold><bold>RENTED", "- <gold><bold>ENDING");
			host.run("xplots reload");
			host.run(TestServer.MARKET);
			assertTrue(host.run("block world 5 64 9").contains("front: FOR RENT | market-1 | $100.00 | 3d"));
			host.run("join alice", "xplots plot setowner market-1 alice");
			assertTrue(host.run("block world 5 64 9").matches("(?s).*front: RENTED \\| alice \\| (3d|2d 23h) left \\| 0/1 members.*"));
			// Within a day of the end: the next minute's refresh shows it.
			host.plugin().plots().plot("market-1").lease().expires(System.currentTimeMillis() + 7_230_000L);
			String sign = "front: ENDING | alice | 2h left | 0/1 members";
			assertTrue(host.run("wait 60", "block world 5 64 9").contains(sign));
			host.run("set world 5 64 9 minecraft:air");
			assertTrue(host.run("wait 60", "block world 5 64 9").contains(sign));
			// Gone when its chunk unloaded: back as soon as the chunk loads.
			host.run("set world 5 64 9 minecraft:air", "chunk unload world 0 0", "chunk load world 0 0");
			assertTrue(host.run("wait 0.1", "block world 5 64 9").contains(sign));
		}
	}
}
