/*
 * Runs the tenancy actions on plots: renting, prepaying, buying member slots, adding and removing
 * members, abandoning with a partial refund, setting an owner and expiring. Each paid action first
 * checks ownership or availability, then wallet readiness, then payment, and changes the lease
 * only after all of them pass. Every change ends in `saved`, which stores the lease, refreshes the
 * sign and has Expiry recompute its next wake-up. `end` is the shared path for abandoning and
 * expiry. Settings come from the field the plot belongs to.
 */
package co.callavan.xplots.rent;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Plot;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * How plots are rented, extended and given back.
 */
public final class Rentals {

    /**
     * Permission nodes such as xplots.limit.5 raise a player's plot limit.
     */
    private static final String LIMIT_PREFIX = "xplots.limit.";

    private final XPlots plugin;
    /** Suppresses repeating the same wallet problem in the log on every failed sale. */
    private String lastProblem;

    public Rentals(XPlots plugin) {
        this.plugin = plugin;
    }

    private XPConfig config() {
        return plugin.config();
    }

    public XPConfig.PlotSettings settings(Plot plot) {
        return plot.field().settings(config().plots());
    }

    public Info info(Plot plot) {
        return Info.of(plot, settings(plot), plugin.wallet(), System.currentTimeMillis(),
            config().messages().noMembers().template());
    }

    /**
     * Takes the highest value among the configured maximum and every granted limit node. With a
     * config maximum of 2 and nodes for 5 and 3, the limit is 5. A lower or negated node never
     * reduces the configured maximum.
     */
    public int limit(Player player) {
        int limit = config().maxPlots();
        for (PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
            String node = perm.getPermission();
            if (perm.getValue() && node.startsWith(LIMIT_PREFIX)) {
                try {
                    limit = Math.max(limit, Integer.parseInt(node.substring(LIMIT_PREFIX.length())));
                } catch (NumberFormatException ignored) {
                    // A malformed node grants nothing.
                }
            }
        }
        return limit;
    }

    /**
     * A price of zero or less skips the wallet check, so free plots work without an economy. A
     * problem is logged only when it differs from the last one seen.
     */
    private boolean walletReady(Player player, double price) {
        if (price <= 0 || plugin.wallet().ready()) {
            return true;
        }
        String problem = plugin.wallet().problem();
        if (problem != null && !problem.equals(lastProblem)) {
            plugin.getLogger().warning(problem);
        }
        lastProblem = problem;
        config().messages().unavailable().send(player);
        return false;
    }

    /**
     * Only prices above zero reach the wallet. A failed take tells the player the formatted price.
     */
    private boolean pay(Player player, double price) {
        if (price <= 0) {
            return true;
        }
        if (!plugin.wallet().take(player, price)) {
            config().messages().cantAfford().send(player,
                Placeholders.text("price", plugin.wallet().format(price)));
            return false;
        }
        return true;
    }

    /** Rents a free plot to the player, checking availability, their limit and payment. */
    public boolean rent(Player player, Plot plot) {
        XPConfig.Messages messages = config().messages();
        // A free plot that is still being reset gets "unavailable", while an owned plot gets
        // "taken".
        if (!plot.isFree() || plugin.resets().isBusy(plot)) {
            (plot.isFree() ? messages.unavailable() : messages.taken()).send(player);
            return false;
        }
        int limit = limit(player);
        // The count of plots the player already owns must stay below the limit. With a limit of 2,
        // a third rent is refused.
        if (plugin.plots().owned(player.getUniqueId()).size() >= limit) {
            messages.limitReached().send(player, Placeholders.text("max", limit + (limit == 1 ? " plot" : " plots")));
            return false;
        }
        XPConfig.PlotSettings settings = settings(plot);
        // Readiness is checked before taking payment, so nothing is charged when the wallet cannot
        // be used.
        if (!walletReady(player, settings.price()) || !pay(player, settings.price())) {
            return false;
        }
        long now = System.currentTimeMillis();
        long expires = now + settings.period().toMillis();
        // The starting warning level comes from the full period, in the same way `payRent`
        // recomputes it.
        Lease lease = new Lease(player.getUniqueId(), player.getName(), expires,
            settings.startingSlots(), Lease.warningFor(expires - now));
        plugin.plots().lease(plot, lease);
        saved(plot);
        messages.rented().send(player, info(plot).placeholders());
        return true;
    }

    /**
     * Whether paying this many periods keeps the prepaid time within the maximum, with a minute of slack.
     */
    public boolean canPay(Plot plot, int periods) {
        XPConfig.PlotSettings settings = settings(plot);
        long now = System.currentTimeMillis();
        // Needs an existing lease. A lapsed lease counts from now, not from its past expiry.
        long base = Math.max(plot.lease().expires(), now);
        // Example: a 1-day period, a 7-day maximum and 3 days left. Paying 4 periods gives 7 days,
        // which is allowed. Paying 5 gives 8 days, which is over even with the one-minute slack.
        return base + (long) periods * settings.period().toMillis() - now <= settings.maxPrepaid().toMillis() + 60_000L;
    }

    public boolean payRent(Player player, Plot plot, int periods) {
        XPConfig.Messages messages = config().messages();
        if (!owns(player, plot)) {
            messages.notYours().send(player);
            return false;
        }
        XPConfig.PlotSettings settings = settings(plot);
        if (!canPay(plot, periods)) {
            messages.prepaidFull().send(player, Placeholders.text("max", Info.time(settings.maxPrepaid().toMillis())));
            return false;
        }
        // The price scales linearly: 3 periods at 50 cost 150.
        double price = settings.price() * periods;
        if (!walletReady(player, price) || !pay(player, price)) {
            return false;
        }
        Lease lease = plot.lease();
        long now = System.currentTimeMillis();
        // From the expiry while it's paid, from now once lapsed: never from a date in the past.
        lease.expires(Math.max(lease.expires(), now) + (long) periods * settings.period().toMillis());
        // The warning level is recomputed from the new time left, so extending the lease can lower
        // it again.
        lease.warned(Lease.warningFor(lease.expires() - now));
        saved(plot);
        messages.paid().send(player, info(plot).placeholders(Placeholders.text("price", plugin.wallet().format(price))));
        return true;
    }

    public boolean buySlot(Player player, Plot plot) {
        XPConfig.Messages messages = config().messages();
        if (!owns(player, plot)) {
            messages.notYours().send(player);
            return false;
        }
        XPConfig.PlotSettings settings = settings(plot);
        // Slots stop at the field's maximum before any payment is taken.
        if (plot.lease().slots() >= settings.maxSlots()) {
            messages.maxSlots().send(player, Placeholders.text("plot", plot.id()));
            return false;
        }
        if (!walletReady(player, settings.slotPrice()) || !pay(player, settings.slotPrice())) {
            return false;
        }
        plot.lease().slots(plot.lease().slots() + 1);
        saved(plot);
        messages.slotBought().send(player, Placeholders.text("plot", plot.id()),
            Placeholders.text("slots", plot.lease().slots()));
        return true;
    }

    /**
     * `noSlotCheck` skips the slot limit and nothing else. The lease must exist, the owner cannot
     * be added, and duplicates are refused.
     */
    public boolean addMember(CommandSender by, Plot plot, OfflinePlayer target, boolean noSlotCheck) {
        XPConfig.Messages messages = config().messages();
        Lease lease = plot.lease();
        // They may never have joined, so fall back to the UUID.
        String targetName = target.getName() == null ? target.getUniqueId().toString() : target.getName();
        if (lease == null) {
            messages.notYours().send(by);
            return false;
        }
        if (lease.owner().equals(target.getUniqueId())) {
            messages.notYourself().send(by);
            return false;
        }
        if (lease.members().containsKey(target.getUniqueId())) {
            messages.alreadyMember().send(by, Placeholders.text("player", targetName));
            return false;
        }
        if (!noSlotCheck && lease.members().size() >= lease.slots()) {
            messages.slotsFull().send(by, Placeholders.text("plot", plot.id()));
            return false;
        }
        // The name is stored alongside the UUID, so later displays need no lookup.
        lease.members().put(target.getUniqueId(), targetName);
        saved(plot);
        messages.memberAdded().send(by, Placeholders.text("player", targetName), Placeholders.text("plot", plot.id()));
        Player onlineTarget = target.getPlayer();
        // The sender is not messaged twice when adding themselves.
        if (onlineTarget != null && onlineTarget != by) {
            messages.addedYou().send(onlineTarget, Placeholders.text("owner", lease.ownerName()), Placeholders.text("plot", plot.id()));
        }
        return true;
    }

    public boolean removeMember(CommandSender by, Plot plot, UUID target) {
        XPConfig.Messages messages = config().messages();
        Lease lease = plot.lease();
        // A free plot also ends in "not a member", since it has no lease to look in.
        String name = lease == null ? null : lease.members().get(target);
        if (name == null) {
            // Not a member: report it by name if the server knows one.
            String who = Bukkit.getOfflinePlayer(target).getName();
            messages.notMember().send(by, Placeholders.text("player", who == null ? target.toString() : who));
            return false;
        }
        lease.members().remove(target);
        saved(plot);
        messages.memberRemoved().send(by, Placeholders.text("player", name), Placeholders.text("plot", plot.id()));
        Player onlineTarget = Bukkit.getPlayer(target);
        // The sender is not messaged twice when removing themselves.
        if (onlineTarget != null && onlineTarget != by) {
            messages.removedYou().send(onlineTarget, Placeholders.text("plot", plot.id()));
        }
        return true;
    }

    /** Ends the lease and refunds the configured share of the unused time. */
    public void abandon(Player player, Plot plot) {
        XPConfig.Messages messages = config().messages();
        if (!owns(player, plot)) {
            messages.notYours().send(player);
            return;
        }
        XPConfig.PlotSettings settings = settings(plot);
        // The refund is computed before `end`, because `end` clears the lease.
        long remaining = plot.lease().remaining(System.currentTimeMillis());
        double refund = remaining / (double) settings.period().toMillis() * settings.price();
        // Takes the configured percentage and rounds down to hundredths. Example: price 100,
        // period 10 days, 4 days left gives 40. At 50% that is 20.0. With a third of a period
        // left, 33.33… at 50% becomes 16.66.
        refund = Math.floor(refund * settings.abandonRefund() / 100.0 * 100) / 100.0;
        end(plot);
        messages.abandoned().send(player, Placeholders.text("plot", plot.id()));
        // No refund is given when the wallet cannot be used right now, and the lease is already
        // gone either way.
        if (refund > 0 && plugin.wallet().ready()) {
            plugin.wallet().give(player, refund);
            messages.refunded().send(player, Placeholders.text("price", plugin.wallet().format(refund)));
        }
    }

    /**
     * Taking a plot back, whether the owner abandoned it or didn't pay.
     */
    public void end(Plot plot) {
        // Ending a free plot does nothing, so it is harmless to end a plot twice.
        if (plot.isFree()) {
            return;
        }
        // The lease is cleared and saved before any reset. The reset's callback refreshes the sign
        // again once the reset finishes.
        plugin.plots().lease(plot, null);
        saved(plot);
        if (settings(plot).reset()) {
            plugin.resets().reset(plot, () -> plugin.signs().update(plot));
        }
    }

    /**
     * Ends a lapsed lease and tells the owner if they are online.
     */
    public void expire(Plot plot) {
        // The owner is read before `end`, which removes the lease. The plot must still be leased
        // when this is called.
        UUID owner = plot.lease().owner();
        end(plot);
        Player player = Bukkit.getPlayer(owner);
        if (player != null) {
            config().messages().expired().send(player, Placeholders.text("plot", plot.id()));
        }
    }

    public void setOwner(Plot plot, OfflinePlayer owner) {
        // Falls back to the UUID text when the server has no name for the player.
        String name = owner.getName() == null ? owner.getUniqueId().toString() : owner.getName();
        Lease lease = plot.lease();
        Lease replacement;
        if (lease == null) {
            // A plot nobody owns becomes someone's on the normal terms: a full period and default slots.
            XPConfig.PlotSettings settings = settings(plot);
            long now = System.currentTimeMillis();
            long expires = now + settings.period().toMillis();
            replacement = new Lease(owner.getUniqueId(), name, expires, settings.startingSlots(),
                Lease.warningFor(expires - now));
        } else {
            // Expiry, slots and warning level carry over, so only the owner and name change.
            replacement = new Lease(owner.getUniqueId(), name, lease.expires(), lease.slots(), lease.warned());
            // Keep the members, except the new owner.
            for (Map.Entry<UUID, String> member : lease.members().entrySet()) {
                // The new owner is dropped from the members so they are not both owner and member.
                if (!member.getKey().equals(owner.getUniqueId())) {
                    replacement.members().put(member.getKey(), member.getValue());
                }
            }
        }
        plugin.plots().lease(plot, replacement);
        saved(plot);
    }

    public boolean owns(Player player, Plot plot) {
        // A free plot is owned by no one.
        return plot.lease() != null && plot.lease().owner().equals(player.getUniqueId());
    }

    /**
     * Stores the lease, updates the sign and reschedules expiry.
     */
    public void saved(Plot plot) {
        plugin.store().saveLease(plot);
        plugin.signs().update(plot);
        // Runs after the lease is stored and the plot map is updated, so Expiry sees the lease as
        // it is now. During an expiry sweep, Expiry ignores this call and reschedules once the
        // sweep ends.
        plugin.expiry().reschedule();
    }
}
