/*
 * Turns a plot into display values for player messages. `of` reads the plot's lease, the settings
 * of its field and the wallet, and stores each value as a finished string or count. A free plot
 * gets empty owner and time, zero members and the configured starting slots. `placeholders` turns
 * those values into text tag resolvers, and `time` renders a duration in whole minutes.
 */
package co.callavan.xplots.rent;

import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Durations;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Plot;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * What players see. We hand over formatted strings, not rules.
 */
public record Info(String plot, String price, String period, String owner, String time,
                   int members, int slots, String size, String memberNames, String slotPrice) {

    /**
     * Every value is looked up once at `now`. The record stays fixed even if the lease changes
     * afterwards.
     */
    public static Info of(Plot plot, XPConfig.PlotSettings settings, Wallet wallet, long now, String noMembers) {
        Lease lease = plot.lease();
        return new Info(
            plot.id(),
            wallet.format(settings.price()),
            time(settings.period().toMillis()),
            lease == null ? "" : lease.ownerName(),
            lease == null ? "" : time(lease.remaining(now)),
            lease == null ? 0 : lease.members().size(),
            lease == null ? settings.startingSlots() : lease.slots(),
            plot.box().size(),
            lease == null || lease.members().isEmpty() ? noMembers : String.join(", ", lease.members().values()),
            wallet.format(settings.slotPrice())
        );
    }

    public TagResolver[] placeholders(TagResolver... more) {
        // The "slots" tag carries the member count and "max-slots" carries the lease's slot total.
        List<TagResolver> all = new ArrayList<>(List.of(
            Placeholders.text("plot", plot), Placeholders.text("price", price),
            Placeholders.text("period", period), Placeholders.text("owner", owner),
            Placeholders.text("time", time), Placeholders.text("slots", members),
            Placeholders.text("max-slots", slots), Placeholders.text("size", size),
            Placeholders.text("members", memberNames)));
        // Resolvers passed by the caller go after the built-in nine, so callers can add tags such
        // as a paid price.
        all.addAll(List.of(more));
        return all.toArray(TagResolver[]::new);
    }

    /**
     * Under a minute reads "<1m".
     */
    public static String time(long millis) {
        // Integer division drops the seconds. 119_999 ms gives 1 minute, while 59_999 ms or a
        // negative value gives 0, which is shown as "<1m".
        long minutes = millis / 60_000;
        return minutes < 1 ? "<1m" : Durations.format(Duration.ofMinutes(minutes));
    }
}
