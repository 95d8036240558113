/*
 * Passes each wallet operation straight to a VaultEconomy instance. Only formatting adds a
 * plain-number fallback when the economy returns no text.
 */
package co.callavan.xplots.rent;

import co.callavan.xplots.core.hook.VaultEconomy;
import co.callavan.xplots.model.Settings;

import org.bukkit.entity.Player;

/**
 * Pays through a Vault economy.
 */
final class VaultWallet implements Wallet {

    private final VaultEconomy economy = new VaultEconomy();

    /**
     * Tells "Vault missing" apart from "Vault present but not ready", which `Wallets.problem`
     * reports separately.
     */
    boolean installed() {
        return economy.installed();
    }

    @Override
    public boolean ready() {
        return economy.ready();
    }

    @Override
    public boolean has(Player player, double amount) {
        return economy.has(player, amount);
    }

    @Override
    public boolean take(Player player, double amount) {
        return economy.take(player, amount);
    }

    @Override
    public void give(Player player, double amount) {
        economy.give(player, amount);
    }

    @Override
    public String format(double amount) {
        String formatted = economy.format(amount);
        // A null from the economy falls back to the plain amount.
        return formatted != null ? formatted : Settings.strip(amount);
    }
}
