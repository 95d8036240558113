/*
 * Starts a TestServer on an empty temp folder and checks what plugin startup leaves behind: the
 * commented config.yml, the plots.db file, three commands and the default of each permission. A
 * second test closes a server right after creating a field, then opens a new one on the same
 * folder and expects the field to be listed.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the jar installed, the server started and stopped. */
class InstallTest {

	@TempDir
	Path folder;

	@Test
	void startWritesConfigAndDatabaseAndRegistersCommandsAndPermissions() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			String config = Files.readString(folder.resolve("plugins/xPlots/config.yml"));
			assertTrue(config.startsWith("# xPlots: rentable plots, set up in a minute."));
			assertTrue(config.contains("# How many plots a player may rent at once."));
			assertTrue(config.contains("max-plots: 1"));
			assertTrue(Files.exists(folder.resolve("plugins/xPlots/plots.db")));
			for (String command : new String[] {"plots", "plot", "xplots"}) {
				assertNotNull(host.server.getCommandMap().getCommand(command), command);
			}
			var permissions = host.server.getPluginManager();
			// xplots.use is granted to everyone, while the admin, bypass and warmup-bypass nodes
			// default to operators.
			assertEquals(PermissionDefault.TRUE, permissions.getPermission("xplots.use").getDefault());
			for (String op : new String[] {"xplots.admin", "xplots.bypass", "xplots.warmup.bypass"}) {
				assertEquals(PermissionDefault.OP, permissions.getPermission(op).getDefault(), op);
			}
		}
	}

	@Test
	void stopFinishesQueuedWrites() {
		try (TestServer host = new TestServer(folder)) {
			// The selection is 21 blocks along x and 10 along z, so with size 9 and path 2 it
			// holds two plots side by side (9 + 2 + 9 = 20), hence 0 of 2 rented.
			host.run("xplots select world 0 63 0 20 70 9", "xplots field create market size:9 path:2", "xplots confirm");
		}
		// This server reuses the first one's folder, so it lists market only if the first close
		// wrote the field out.
		try (TestServer host = new TestServer(folder)) {
			assertTrue(host.run("xplots field list").contains("market in world: 0 of 2 rented"));
		}
	}
}
