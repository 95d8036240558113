package co.callavan.xplots.play;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.core.player.Warmups;
import co.callavan.xplots.core.text.Placeholders;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Teleports behind a warmup.
 *
 * <p>A thin {@link Warmups} with this plugin's bypass permission and its messages.
 */
public final class Teleports {

    /**
     * The permission to skip the warmup.
     */
    public static final String BYPASS = "xplots.warmup.bypass";

    /**
     * The plugin, for the warmup length and the messages.
     */
    private final XPlots plugin;

    /**
     * The warmups, one per player.
     */
    private final Warmups warmups;

    public Teleports(XPlots plugin) {
        this.plugin = plugin;
        this.warmups = new Warmups(plugin);
    }

    /**
     * Teleports a player when they've held still for the warmup, telling them the while; a move cancels
     * it and says so.
     *
     * @param player who to move
     * @param to     where
     */
    public void teleport(Player player, Location to) {
        // Any earlier warmup is dropped first, even when this teleport turns out to be immediate.
        warmups.cancel(player.getUniqueId());
        int seconds = plugin.config().teleportWarmup();
        // A zero or negative warmup, or the bypass permission, teleports at once with no message.
        if (seconds <= 0 || player.hasPermission(BYPASS)) {
            player.teleportAsync(to);
            return;
        }
        plugin.config().messages().teleporting().send(player, Placeholders.text("seconds", seconds));
        warmups.start(player, Warmups.Warmup.of(seconds, target -> target.teleportAsync(to))
                .onCancel((target, cause) -> {
                    // Only a move tells the player. Any other cancel cause, such as a new request,
                    // passes silently.
                    if (cause == Warmups.Cancel.MOVED) {
                        plugin.config().messages().teleportCancelled().send(target);
                    }
                }));
    }

    /**
     * Cancels a player's pending teleport.
     *
     * @param id who
     */
    public void cancel(UUID id) {
        warmups.cancel(id);
    }

    /**
     * Forgets everyone.
     */
    public void clear() {
        warmups.clear();
    }
}
