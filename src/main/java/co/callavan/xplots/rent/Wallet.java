package co.callavan.xplots.rent;

import org.bukkit.entity.Player;

/**
 * Where a rent goes and where a refund comes from.
 */
public interface Wallet {

    /**
     * Whether it can actually be paid with right now.
     */
    boolean ready();

    /**
     * Whether the player holds at least the amount, without taking it.
     */
    boolean has(Player player, double amount);

    /**
     * Takes the amount, returning whether it could.
     */
    boolean take(Player player, double amount);

    /**
     * Gives the amount to the player.
     */
    void give(Player player, double amount);

    /**
     * Formats an amount for display.
     */
    String format(double amount);
}
