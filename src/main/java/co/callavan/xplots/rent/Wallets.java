/*
 * Picks the item or the Vault wallet anew on every call from the current config's currency type.
 * Changing the type on reload therefore takes effect on the next call. Both wallets are built once
 * and kept. `problem` gives a log message explaining why the Vault wallet cannot be used, and
 * Rentals logs it when a payment is refused.
 */
package co.callavan.xplots.rent;

import co.callavan.xplots.config.XPConfig;

import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * Uses the item or the Vault wallet, according to the configured currency type.
 */
public final class Wallets implements Wallet {

    private final Supplier<XPConfig> config;
    private final ItemWallet item;
    private final VaultWallet vault = new VaultWallet();

    public Wallets(Supplier<XPConfig> config) {
        this.config = config;
        // The item wallet gets its currency settings through the same config supplier, so it also
        // follows reloads.
        this.item = new ItemWallet(() -> config.get().currency().item());
    }

    private Wallet current() {
        // Any type other than ITEM goes to Vault.
        return config.get().currency().type() == XPConfig.Currency.Type.ITEM ? item : vault;
    }

    /**
     * Why the configured wallet can't be used, for the log; null when there's no problem.
     */
    public String problem() {
        if (config.get().currency().type() == XPConfig.Currency.Type.ITEM) {
            // The item wallet is always ready, so it never has a problem to report.
            return null;
        }
        if (!vault.installed()) {
            return "currency.type is vault, but Vault isn't installed. Install Vault and an economy plugin, or set currency.type: item.";
        }
        // Null when Vault is installed and ready.
        return vault.ready() ? null
            : "Vault is installed, but no economy plugin is (such as EssentialsX).";
    }

    @Override
    public boolean ready() {
        return current().ready();
    }

    @Override
    public boolean has(Player player, double amount) {
        return current().has(player, amount);
    }

    @Override
    public boolean take(Player player, double amount) {
        return current().take(player, amount);
    }

    @Override
    public void give(Player player, double amount) {
        current().give(player, amount);
    }

    @Override
    public String format(double amount) {
        return current().format(amount);
    }
}
