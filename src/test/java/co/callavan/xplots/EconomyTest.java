/*
 * Rents plots with Vault money, with a named item as currency, and without Vault, then checks
 * balances, inventories and messages. The "--vault" flag gives the server an economy whose
 * balances the "money" command sets and prints. Renting is done by clicking a plot's sign and then
 * slot 11 of the menu, with a short wait so the scheduled menu action runs.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: rent paid in Vault money or in an item; renting without Vault. */
class EconomyTest {

	@TempDir
	Path folder;

	@Test
	void vaultMoneyPaysTheRentAndAbandoningRefundsTheShare() {
		try (TestServer host = new TestServer(folder, "--vault")) {
			host.run(TestServer.MARKET);
			String out = host.run("join bob", "join carol", "money bob 500", "money carol 50",
				"xplots field set market abandon-refund 50",
				"tp bob world 5 64 10", "click bob right 5 64 9", "slot bob 11", "wait 0.1", "money bob",
				"tp carol world 16 64 10", "click carol right 16 64 9", "slot carol 11", "wait 0.1", "money carol",
				"xplots plot info market-2", "as bob plots", "slot bob 22", "wait 0.1", "slot bob 11", "wait 0.1", "money bob");
			// The default price is 100, so bob's 500 becomes 400 while carol's 50 is too little
			// and stays.
			assertTrue(out.contains("[bob] » You rented market-1 for $100.00.") && out.contains("bob has $400.00"), out);
			assertTrue(out.contains("[carol] » You need $100.00 for that.") && out.contains("carol has $50.00"), out);
			assertTrue(out.contains("» market-2, 9×9, 16 63 0 to 24 70 8: free."), out);
			// Half of the unused rent: a few milliseconds of the 3 days are used up.
			assertTrue(out.matches("(?s).*\\[bob] » market-1 is no longer yours\\.\n\\[bob] » You got back \\$(49\\.99|50\\.00)\\."
				+ ".*bob has \\$(449\\.99|450\\.00)\n"), out);
		}
	}

	@Test
	void itemCurrencyPaysWithItemsOfTheConfiguredNameOnly() throws Exception {
		try (TestServer host = new TestServer(folder)) {
			// Item currency is switched on and reloaded before the field is made.
			TestServer.edit(folder, "type: vault", "type: item");
			host.run("xplots reload");
			host.run(TestServer.MARKET);
			// Only bob's nuggets carry the name coin; carol's 200 plain ones don't count.
			String out = host.run("join bob", "join carol", "give bob gold_nugget 150 coin", "give carol gold_nugget 200",
				"tp bob world 5 64 10", "click bob right 5 64 9", "slot bob 11", "wait 0.1", "inventory bob",
				"tp carol world 16 64 10", "click carol right 16 64 9", "slot carol 11", "wait 0.1", "inventory carol");
			assertTrue(out.contains("[bob] » You rented market-1 for 100 Coins."), out);
			// 150 less 100 leaves 50, held as stacks of 28 and 22.
			assertTrue(out.contains("(inventory) holding slot 0\n  1: coin x28\n  2: coin x22\n"), out);
			assertTrue(out.contains("[carol] » You need 100 Coins for that."), out);
			// Carol keeps all 200 plain nuggets, 64 + 64 + 64 + 8, the last two in slots 2 and 3.
			assertTrue(out.contains("  2: GOLD_NUGGET x64\n  3: GOLD_NUGGET x8\n"), out);
		}
	}

	@Test
	void withoutVaultRentingIsUnavailableAndTheConsoleSaysWhyOnce() {
		try (TestServer host = new TestServer(folder)) {
			host.run(TestServer.MARKET);
			String out = host.run("join bob", "tp bob world 5 64 10", "click bob right 5 64 9", "slot bob 11", "wait 0.1",
				"click bob right 5 64 9", "slot bob 11", "wait 0.1");
			// Both attempts are refused, but the console warning about Vault appears only once.
			assertEquals(2, out.split("\\[bob] » That isn't available right now\\.", -1).length - 1, out);
			assertEquals(1, out.split("WARN: currency.type is vault, but Vault isn't installed", -1).length - 1, out);
			assertTrue(host.output().contains("Rent is set to be paid through Vault, which isn't installed."));
		}
	}
}
