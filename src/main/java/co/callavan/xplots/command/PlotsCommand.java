/*
 * Implements the player command /plots and its alias /plot. With no argument it opens the player's
 * own plot menu. Otherwise it sends add, remove, home or warp to a private handler, which checks
 * the arguments and passes the action to the plugin's rentals, menus or teleport services. A
 * handler reports each refusal by throwing CommandFailure with a configured message, so it stops
 * at the first failed check. Add and remove act on the plot that chosen() picks, while home and
 * warp pick their own target. Tab completion suggests a subcommand first, then a name that fits
 * that subcommand.
 */
package co.callavan.xplots.command;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.core.command.CommandFailure;
import co.callavan.xplots.core.command.CommandSpec;
import co.callavan.xplots.core.command.Completions;
import co.callavan.xplots.core.command.Invocation;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Places;
import co.callavan.xplots.model.Plot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

/** {@code /plots}: your plots, the members of the one you mean, and warps. */
public final class PlotsCommand {

    /**
     * Used only for tab completion. Keep it in step with the switch in run, or completion will
     * offer words that fall through to the usage error.
     */
    private static final List<String> SUBCOMMANDS = List.of("add", "remove", "home", "warp");

    private final XPlots plugin;

    private PlotsCommand(XPlots plugin) {
        this.plugin = plugin;
    }

    /**
     * One instance is made per spec. The method references below capture it, so complete and run
     * share the same plugin reference.
     */
    public static CommandSpec spec(XPlots plots) {
        var c = new PlotsCommand(plots);
        return CommandSpec.named("plots")
            .aliases(List.of("plot"))
            .permission("xplots.use")
            .permissionDefault(PermissionDefault.TRUE)
            .description("Your plots: rent, members, teleport.")
            .usage("/plots [add|remove|home|warp]")
            .completes(c::complete)
            .executes(c::run);
    }

    private void run(Invocation i) {
        var player = i.player();

        // A bare /plots has no first argument. In that case the player's own menu opens instead of
        // an error.
        var sub = i.arg(0);
        if (sub == null) {
            plugin.menus().mine(player);
            return;
        }
        // Locale.ROOT keeps case folding the same on every server locale, so "ADD" and "Add" both
        // reach add.
        switch (sub.toLowerCase(Locale.ROOT)) {
            case "add" -> add(i, player);
            case "remove" -> remove(i, player);
            case "home" -> home(i, player);
            case "warp" -> warp(i, player);
            default -> throw i.usage();
        }
    }

    /** The plot a command acts on: yours, or the one you stand in if you rent several. */
    private Plot chosen(Player player) {
        var owned = plugin.plots().owned(player.getUniqueId());
        if (owned.isEmpty()) {
            throw new CommandFailure(plugin.config().messages().noPlots());
        }
        // With exactly one plot, that plot is returned wherever the player stands. The location is
        // only checked when there are several.
        if (owned.size() == 1) {
            return owned.get(0);
        }
        var here = plugin.plots().at(player.getLocation().getBlock());
        // A player standing in someone else's plot, or outside any plot, gets the whichPlot
        // message rather than a guess.
        if (here != null && owned.contains(here)) {
            return here;
        }

        throw new CommandFailure(plugin.config().messages().whichPlot());
    }

    private void add(Invocation i, Player player) {
        var name = i.arg(1);
        if (name == null) {
            throw i.usage();
        }
        // The usage check runs before chosen(), so a missing name is reported as a usage error
        // even for a player with no plots.
        var plot = chosen(player);
        // This returns null for a name the server has no cached record of. Such a name is reported
        // as having never joined.
        var target = Bukkit.getOfflinePlayerIfCached(name);
        if (target == null) {
            throw new CommandFailure(plugin.config().messages().neverJoined(), Placeholders.text("player", name));
        }
        plugin.rentals().addMember(player, plot, target, false);
    }

    private void remove(Invocation i, Player player) {
        var name = i.arg(1);
        if (name == null) {
            throw i.usage();
        }
        var plot = chosen(player);

        UUID who = null;
        // Members are stored as UUID to name. The typed name is compared case-insensitively
        // against the stored names to recover the UUID.
        for (var member : plot.lease().members().entrySet()) {
            if (member.getValue().equalsIgnoreCase(name)) {
                who = member.getKey();
            }
        }
        if (who == null) {
            throw new CommandFailure(plugin.config().messages().notMember(), Placeholders.text("player", name));
        }
        plugin.rentals().removeMember(player, plot, who);
    }

    private void home(Invocation i, Player player) {
        Plot plot;
        var name = i.arg(1);
        // Without a name, home uses the first owned plot directly, not chosen(). So a player with
        // several plots is never asked which one they mean.
        if (name == null) {
            var owned = plugin.plots().owned(player.getUniqueId());
            if (owned.isEmpty()) {
                throw new CommandFailure(plugin.config().messages().noPlots());
            }
            plot = owned.get(0);
        } else {
            // Plot ids are looked up lowercased. The owns check also rejects an unknown id, so
            // both cases give the same notYours message.
            plot = plugin.plots().plot(name.toLowerCase(Locale.ROOT));
            if (plot == null || !plugin.rentals().owns(player, plot)) {
                throw new CommandFailure(plugin.config().messages().notYours());
            }
        }
        plugin.menus().home(player, plot);
    }

    private void warp(Invocation i, Player player) {
        Field field;
        var name = i.arg(1);
        if (name == null) {
            var warps = withWarps();
            // A single warp is used without being named. With zero or several, the usage line
            // lists the sorted names: warps on fields "north" and "east" give "/plots warp
            // <east|north>".
            if (warps.size() == 1) {
                field = warps.get(0);
            } else {
                throw new CommandFailure(
                    plugin.config().messages().error().usage(),
                    Placeholders.text("usage", "/plots warp <"
                        + String.join("|", warps.stream().map(Field::name).toList()) + ">")
                );
            }
        } else {
            field = plugin.plots().field(name);
            if (field == null) {
                throw new CommandFailure(plugin.config().messages().noWarp(), Placeholders.text("field", name));
            }
        }

        var world = Bukkit.getWorld(field.world());
        // An unloaded world and a warp that Places cannot decode both end as noWarp, so the player
        // never gets a null destination.
        var destination = world == null ? null : Places.decode(world, field.warp());
        if (destination == null) {
            throw new CommandFailure(plugin.config().messages().noWarp(), Placeholders.text("field", field.name()));
        }
        plugin.teleports().teleport(player, destination);
    }

    private List<Field> withWarps() {
        var fields = new ArrayList<Field>();
        for (var field : plugin.plots().fields()) {
            if (field.warp() != null) {
                fields.add(field);
            }
        }
        // Sorting by compareTo is case-sensitive, so uppercase names come before lowercase ones in
        // both the usage text and completions.
        fields.sort((a, b) -> a.name().compareTo(b.name()));
        return fields;
    }

    private List<String> complete(CommandSender sender, String[] args) {
        // With no typed arguments, or only the first, the subcommand names are completed. An empty
        // prefix matches all four.
        if (args.length <= 1) {
            return Completions.matching(args.length == 0 ? "" : args[0], SUBCOMMANDS);
        }
        // Names are completed only for the second argument, and only for a player, since each list
        // depends on the sender's plots.
        if (args.length != 2 || !(sender instanceof Player player)) {
            return List.of();
        }
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "add" -> Completions.players(sender, args[1]);
            case "remove" -> {
                var names = new java.util.ArrayList<String>();
                // The member names are gathered from every plot the player owns, not just
                // chosen(), so a name may appear more than once.
                for (var plot : plugin.plots().owned(player.getUniqueId())) {
                    names.addAll(plot.lease().members().values());
                }
                yield Completions.matching(args[1], names);
            }
            case "home" -> Completions.matching(args[1],
                plugin.plots().owned(player.getUniqueId()).stream().map(Plot::id).toList());
            case "warp" -> Completions.matching(args[1], withWarps().stream().map(Field::name).toList());
            default -> List.of();
        };
    }
}
