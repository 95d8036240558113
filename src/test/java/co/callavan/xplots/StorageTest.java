/*
 * Checks that the plugin's data survives a server restart. One session sets up a field, owner,
 * member, price and warp; the next reads them back and resets the plot from its stored snapshot.
 * The same steps run on SQLite and, when configured, on MySQL. A last test points storage at a
 * port where nothing listens and expects the plugin to register nothing.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 3: plots, leases, members, field settings, warps and snapshots kept across a restart, in SQLite or MariaDB. */
class StorageTest {

	@TempDir
	Path folder;

	@Test
	void sqliteKeepsEverythingAcrossARestart() throws Exception {
		keepsEverything("SQLite at");
	}

	@Test
	void mariaDbKeepsEverythingAcrossARestart() throws Exception {
		// The value is given as host:port/database:user:password; without it the test is skipped,
		// not failed.
		String address = System.getenv("XPLOTS_MYSQL");
		Assumptions.assumeTrue(address != null, "XPLOTS_MYSQL isn't set");
		// A per-run table prefix keeps this run's tables apart from others in the same database.
		String prefix = "t" + System.nanoTime() + "_";
		// The first start writes the default config.yml, which mysql() then edits; edit throws if
		// the text it replaces is absent.
		new TestServer(folder).close();
		mysql(address, prefix);
		try {
			keepsEverything("MySQL at");
		} finally {
			// A limit of 5 keeps any ':' or '/' in the password inside a[4].
			String[] a = address.split("[:/]", 5);
			try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + a[0] + ":" + a[1] + "/" + a[2], a[3], a[4]);
					Statement drop = connection.createStatement()) {
				// Drops every table made under this run's prefix, whether or not the test passed.
				for (String table : List.of("member", "lease", "snapshot", "plot", "field", "schema")) {
					drop.executeUpdate("DROP TABLE IF EXISTS `" + prefix + table + "`");
				}
			}
		}
	}

	@Test
	void aDatabaseThatCantBeOpenedRegistersNothing() throws Exception {
		new TestServer(folder).close();
		int port;
		// Binding port 0 picks a free port; closing it at once leaves nothing listening there, so
		// the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		mysql("127.0.0.1:" + port + "/xplots:xplots:xplots", "xplots_");
		try (TestServer host = new TestServer(folder)) {
			assertTrue(host.output().contains("SEVERE: Couldn't open MySQL at 127.0.0.1:" + port + "/xplots"), host.output());
			assertTrue(host.output().contains("SEVERE: xPlots can't run without its database."));
			// With no database, the plugin registers none of its commands and not even its
			// xplots.use permission.
			for (String command : List.of("plots", "plot", "xplots")) {
				assertNull(host.server.getCommandMap().getCommand(command), command);
			}
			assertNull(host.server.getPluginManager().getPermission("xplots.use"));
		}
	}

	private void keepsEverything(String database) throws Exception {
		// The try-with-resources stops this server before the second one starts on the same
		// folder.
		try (TestServer host = new TestServer(folder)) {
			assertTrue(host.output().contains("0 plots from " + database), host.output());
			host.run(TestServer.MARKET);
			host.run("join alice op", "join bob", "xplots plot setowner market-1 bob", "xplots plot addmember market-1 alice",
				"xplots field set market price 5", "tp alice world 3 64 3", "as alice xplots field setwarp market");
		}
		try (TestServer host = new TestServer(folder)) {
			// alice joins again in the new session before using the warp.
			String out = host.run("xplots field info market", "xplots plot info market-1", "join alice op",
				"as alice plots warp market", "set world 6 64 2 stone", "xplots plot reset market-1");
			assertTrue(out.contains("price: 5 (this field's own)") && out.contains("warp: set"), out);
			assertTrue(out.matches("(?s).*Owner: bob, (3d|2d 23h) left.*") && out.contains("Members (1/1): alice"), out);
			// The warp saved at 3 64 3 is read back and used at the block's centre.
			assertTrue(out.contains("[alice] (teleport) world 3.5 64.0 3.5"), out);
			host.until(() -> host.output().contains("Put market-1 back as it was made."));
			// Stone placed after the restart turns to air, so the reset used the snapshot stored
			// before it.
			assertTrue(host.run("block world 6 64 2").contains("minecraft:air"));
		}
	}

	/** Points storage in config.yml at a MySQL server given as host:port/database:user:password. */
	private void mysql(String address, String prefix) throws Exception {
		// The split by ':' and '/' gives host, port, database, user and password in that order.
		// Each pair replaces the default line in config.yml.
		String[] a = address.split("[:/]", 5);
		String[][] edits = {{"type: sqlite", "type: mysql"}, {"host: localhost", "host: " + a[0]}, {"port: 3306", "port: " + a[1]},
			{"database: minecraft", "database: " + a[2]}, {"user: minecraft", "user: " + a[3]},
			{"password: ''", "password: '" + a[4] + "'"}, {"prefix: xplots_", "prefix: " + prefix}};
		for (String[] edit : edits) {
			TestServer.edit(folder, edit[0], edit[1]);
		}
	}

}
