/*
 * Builds the staff-only branch of the xplots command: the wand and coordinate selection, the field
 * and plot subcommands nested under two group words, and confirm and cancel. Every top-level spec
 * carries the one admin permission, and the nested children get it only through their group node.
 * Field create and field delete don't act at once; they park an action in the plugin's pending
 * store, keyed by the sender's name, which `/xplots confirm` runs and `/xplots cancel` drops. All
 * replies pass through one prefixed template, and any player-typed or stored text is escaped by
 * `safe` before it is spliced into markup.
 */
package co.callavan.xplots.command;

import co.callavan.xplots.XPlots;
import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.command.CommandFailure;
import co.callavan.xplots.core.command.CommandSpec;
import co.callavan.xplots.core.command.Completer;
import co.callavan.xplots.core.command.Completions;
import co.callavan.xplots.core.command.Executor;
import co.callavan.xplots.core.command.Invocation;
import co.callavan.xplots.core.command.Subcommands;
import co.callavan.xplots.core.text.Message;
import co.callavan.xplots.core.text.Placeholders;
import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Layout;
import co.callavan.xplots.model.Places;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.Settings;
import co.callavan.xplots.model.SignPlacement;
import co.callavan.xplots.rent.Info;
import co.callavan.xplots.setup.Pending;
import co.callavan.xplots.setup.Selections;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Everything only staff get: the wand and its selection, and the field and plot
 * commands that shape the world.
 *
 * Creating and deleting a field wait for {@code /xplots confirm} before they
 * act; {@code field create} also outlines the grid around a player first.
 */
public final class AdminCommands {

    /**
     * The one template every reply uses: the body is rendered as its own message and slotted into
     * the text placeholder, so callers pass only the body and the prefix is added here once.
     */
    private static final Message REPLY = Message.of("<prefix><text>");

    private final XPlots plugin;

    /**
     * Private so instances come only from `specs`; the specs it returns hold this instance through
     * their method references.
     */
    private AdminCommands(final XPlots plugin) {
        this.plugin = plugin;
    }

    /** Everything the admin branch answers with: the wand, all the world-shaping, and confirm and cancel. */
    public static List<CommandSpec> specs(final XPlots plugin) {
        // Builds a fresh instance on each call; its specs then share the plugin it was given.
        return new AdminCommands(plugin).all();
    }

    private List<CommandSpec> all() {
        // One permission for the whole branch.
        final String gate = this.plugin.adminPermission();

        // The select completer offers world names only for the first word; the six coordinates get
        // no suggestions.
        return List.of(
                CommandSpec.named("wand").permission(gate)
                        .usage("/xplots wand").executes(this::wand),

                CommandSpec.named("select").permission(gate)
                        .usage("/xplots select <world> <x1> <y1> <z1> <x2> <y2> <z2>")
                        .completes((sender, args) -> args.length == 1
                        ? Completions.matching(args[0], Bukkit.getWorlds().stream().map(World::getName).toList())
                        : List.<String>of())
                        .executes(this::select),

                group("field", field(), gate),
                group("plot", plot(), gate),

                CommandSpec.named("confirm").permission(gate)
                        .usage("/xplots confirm").executes(invocation -> {
                            // Confirmation is looked up by sender name, so only a sender with the
                            // same name as the one who set the action up can run it. A false
                            // result means nothing was stored, and success sends no reply here
                            // because the stored action replies for itself.
                            if (!this.plugin.pending().confirm(invocation.sender().getName())) {
                                throw fail("<error>Nothing is waiting to be confirmed.");
                            }
                        }),

                CommandSpec.named("cancel").permission(gate)
                        .usage("/xplots cancel").executes(invocation -> {
                            // Cancel also goes by sender name, and false means there was nothing
                            // to drop.
                            if (!this.plugin.pending().cancel(invocation.sender().getName())) {
                                throw fail("<error>Nothing is waiting to be confirmed.");
                            }
                            reply(invocation.sender(), "Cancelled. Nothing changed.");
                        }));
    }

    /** One branch word under another, its every child reached as {@code /xplots field create}. */
    private static CommandSpec group(final String name, final List<CommandSpec> children, final String gate) {
        // The permission sits on the group node, because the children built by `sub` carry none of
        // their own. The usage line lists the children's names after the group word.
        return CommandSpec.named(name).permission(gate)
                .usage("/xplots " + name + " " + Subcommands.names(children))
                .completes(Subcommands.completer(children))
                .executes(Subcommands.executor(children));
    }

    /** The commands about a field: everything about it, its signs, its warp. */
    private List<CommandSpec> field() {
        return List.of(
                sub("create", "/xplots field create <name> size:<n or WxD> [path:<n>]", this::fieldCreate, (sender, args) -> {
                    // The first word is the free-form field name, so nothing is offered for it.
                    // From the second word on, the last word typed is matched against the two
                    // option prefixes.
                    if (args.length < 2) {
                        return List.of();
                    }
                    return Completions.matching(args[args.length - 1], List.of("size:", "path:"));
                }),
                sub("delete", "/xplots field delete <field>", this::fieldDelete, this::completeField),
                sub("list", "/xplots field list", this::fieldList, Completer.NONE),
                sub("info", "/xplots field info <field>", this::fieldInfo, this::completeField),
                sub("set", "/xplots field set <field> <setting> <value or default>", this::fieldSet, (sender, args) -> {
                    // The completion depends on the word's position: the field, then a setting
                    // key, then the known values for that key plus "default". The key is
                    // lowercased before the lookup so the case the player typed doesn't matter.
                    return switch (args.length) {
                        case 1 -> this.completeField(sender, args);
                        case 2 -> Completions.matching(args[1], Settings.KEYS);
                        case 3 -> {
                            final List<String> values = new ArrayList<>(Settings.values(args[1].toLowerCase(Locale.ROOT)));
                            values.add("default");
                            yield Completions.matching(args[2], values);
                        }
                        default -> List.of();
                    };
                }),
                sub("signs", "/xplots field signs <field>", this::fieldSigns, this::completeField),
                sub("setwarp", "/xplots field setwarp <field> [remove]", this::fieldWarp, (sender, args) -> {
                    // The second word may only be "remove". Any other position falls to
                    // `completeField`, which answers only the first word.
                    return args.length == 2
                            ? Completions.matching(args[1], List.of("remove"))
                            : this.completeField(sender, args);
                }));
    }

    /** The commands about one plot. */
    private List<CommandSpec> plot() {
        return List.of(
                sub("create", "/xplots plot create <field>", this::plotCreate, this::completeField),
                sub("delete", "/xplots plot delete [plot]", this::plotDelete, this::completePlot),
                sub("info", "/xplots plot info [plot]", this::plotInfo, this::completePlot),
                sub("evict", "/xplots plot evict [plot]", this::plotEvict, this::completePlot),
                sub("reset", "/xplots plot reset [plot]", this::plotReset, this::completePlot),
                sub("setowner", "/xplots plot setowner <plot> <player>", this::plotSetOwner, this::completePlotPlayer),
                sub("addmember", "/xplots plot addmember <plot> <player>", this::plotAddMember, this::completePlotPlayer),
                sub("removemember", "/xplots plot removemember <plot> <player>", this::plotRemoveMember, this::completePlotPlayer));
    }

    /**
     * Builds a child spec with no permission, which is why every child goes under a gated group.
     */
    private static CommandSpec sub(final String name, final String usage, final Executor executor, final Completer completer) {
        return CommandSpec.named(name).usage(usage).completes(completer).executes(executor);
    }

    private static void reply(final CommandSender sender, final String text) {
        sender.sendMessage(REPLY.chat(Placeholders.component("text", Message.of(text).render())));
    }

    /**
     * Returns the failure instead of throwing it, so callers write `throw fail(...)` and the
     * compiler sees that the branch ends there.
     */
    private static CommandFailure fail(final String text) {
        return new CommandFailure(Message.of("<prefix>" + text));
    }

    // --- the wand ----------------------------------------------------------

    private void wand(final Invocation invocation) {
        final Player player = invocation.player();

        // Whatever doesn't fit in the inventory is dropped at the player's feet.
        final Map<Integer, ItemStack> overflow = player.getInventory().addItem(this.plugin.selections().wand());
        // `addItem` returns the stacks that didn't fit, keyed by their index in the added items,
        // and the map is empty when everything fit.
        if (!overflow.isEmpty()) {
            overflow.values().forEach(stack -> player.getWorld().dropItem(player.getLocation(), stack));
        }
        reply(player, "Left click one corner of the plot area and right click the other, then "
                + "<highlight>/xplots field create</highlight>.");
    }

    private void select(final Invocation invocation) {
        // A missing world argument is swapped out before the lookup so `getWorld` is never handed
        // null; the failure text then escapes the raw argument, which `safe` turns to empty text
        // when it is null.
        final World world = Bukkit.getWorld(invocation.arg(0) == null ? "" : invocation.arg(0));
        if (world == null) {
            throw fail("<error>There's no world called " + safe(invocation.arg(0)) + ".");
        }
        // Arguments 1 to 6 are read in the order x1 y1 z1 x2 y2 z2, each limited to plus or minus
        // 30,000,000. For example, `select world 0 64 0 15 80 15` gives the corners (0,64,0) and
        // (15,80,15).
        final int[] point = new int[6];
        for (int index = 0; index < point.length; index++) {
            point[index] = invocation.integer(index + 1, -30_000_000, 30_000_000);
        }
        final String player = invocation.sender().getName();
        // The first corner is set and its result ignored. The second call returns the selection
        // holding both corners, whose box is the one reported.
        this.plugin.selections().corner(player, 1, world.getName(), point[0], point[1], point[2]);
        final Selections.Selection selection = this.plugin.selections()
                .corner(player, 2, world.getName(), point[3], point[4], point[5]);

        final Box box = selection.box();
        reply(invocation.sender(), "Selected <highlight>" + box.width() + " × " + box.height() + " × " + box.depth()
                + "</highlight> in " + world.getName() + ".");
    }

    /** The sender's finished wand selection, shared by field create and plot create. */
    private Selections.Selection selection(final Invocation invocation) {
        // A missing selection and one with only a single corner (no box yet) both get the same
        // failure.
        final Selections.Selection selection = this.plugin.selections().get(invocation.sender().getName());
        if (selection == null || selection.box() == null) {
            throw fail("<error>Select the area first: <highlight>/xplots wand</highlight>, then click two corners.");
        }
        return selection;
    }

    // --- fields ------------------------------------------------------------

    private void fieldCreate(final Invocation invocation) {
        // The name is required; the options after it are parsed before the selection is even
        // looked at.
        final String rawName = invocation.arg(0);
        if (rawName == null) {
            throw invocation.usage();
        }
        final String name = rawName.toLowerCase(Locale.ROOT);
        // A size of 0 marks "no size option given": `number` never returns 0 here because its
        // minimum is 1, so the check after the loop catches a missing size.
        int sizeX = 0;
        int sizeZ = 0;
        // Paths default to one block wide when no path option is given.
        int path = 1;
        // The options read in any order.
        for (int index = 1; index < invocation.size(); index++) {
            final String option = invocation.arg(index).toLowerCase(Locale.ROOT);
            if (option.startsWith("size:")) {
                // The split keeps trailing empty parts (limit -1), so "16x" gives ["16", ""] and
                // fails on the empty number instead of quietly becoming a square. "16" gives one
                // part and a 16×16 plot; "16x20" gives 16 by 20.
                final String[] parts = option.substring(5).split("x", -1);
                sizeX = number(parts[0], 1, 256);
                sizeZ = parts.length == 2 ? number(parts[1], 1, 256) : sizeX;
                // The first two parts are parsed before this length check, so "abcx2x3" reports
                // the bad number rather than the usage. If an option is repeated, the last one
                // wins.
                if (parts.length > 2) {
                    throw invocation.usage();
                }
            } else if (option.startsWith("path:")) {
                path = number(option.substring(5), 0, 64);
            } else {
                throw invocation.usage();
            }
        }
        if (sizeX == 0) {
            throw invocation.usage();
        }

        final Selections.Selection selection = selection(invocation);
        final World world = Bukkit.getWorld(selection.world());
        if (world == null) {
            throw fail("<error>The selection's world isn't loaded.");
        }

        // The layout fixes the grid inside the selected box; its cols, rows and count feed both
        // the problem check and the reply below.
        final Layout layout = Layout.of(selection.box(), sizeX, sizeZ, path);

        // A non-null result is a reason the field can't be made; it is checked before anything is
        // stored as pending.
        final String problem = this.plugin.builder().problem(name, world.getName(), layout);
        if (problem != null) {
            throw fail("<error>" + problem);
        }

        final CommandSender sender = invocation.sender();
        // The picture of what will happen, shown to a player who asked and taken down on dismiss.
        final Object preview = sender instanceof Player player
                ? this.plugin.builder().preview(player, world.getName(), layout)
                : null;

        // The action is stored under the sender's name until they confirm or cancel. It captures
        // the name, world and layout, so confirming builds exactly what was previewed.
        this.plugin.pending().put(sender.getName(), new Pending.Action() {

            @Override
            public void confirm() {
                // Checked again: things may have changed while this waited.
                final String stillNo = AdminCommands.this.plugin.builder().problem(name, world.getName(), layout);
                // The failure is sent as an ordinary reply, because confirm runs outside the
                // command that set it up.
                if (stillNo != null) {
                    AdminCommands.reply(sender, "<error>" + stillNo);
                    return;
                }
                AdminCommands.reply(sender, "Making <highlight>" + name + "</highlight>...");
                // The success reply lives in the builder's completion callback, so it is sent when
                // creation finishes, not when confirm is typed.
                AdminCommands.this.plugin.builder().createField(name, world, layout, () -> AdminCommands.reply(sender,
                        "<success>Made</success> field <highlight>" + name + "</highlight>: "
                        + layout.count() + " plots, each with its sign. Settings: <highlight>/xplots field info "
                        + name + "</highlight>."));
            }

            @Override
            public void dismiss() {
                // Takes down the outline; for a console sender the preview is null.
                AdminCommands.this.plugin.builder().stopPreview(preview);
            }
        });

        final String size = sizeX + "×" + sizeZ;
        // For a 4 by 3 grid of 16×16 plots the reply reads "4 × 3 = 12 plots of 16×16". The two
        // buttons run confirm and cancel when clicked.
        reply(sender, "<highlight>" + layout.cols() + " × " + layout.rows() + " = " + layout.count()
                + "</highlight> plots of " + size + ", " + path + "-block paths"
                + (sender instanceof Player ? ", outlined around you" : "")
                + ". <click:run_command:'/xplots confirm'><hover:show_text:'/xplots confirm'><success>[Confirm]</success></hover></click> <click:run_command:'/xplots cancel'><hover:show_text:'/xplots cancel'><error>[Cancel]</error></hover></click>");
    }

    /**
     * Parses the text and checks it against an inclusive range. Non-numbers, values too large for
     * an int (which also throw NumberFormatException) and out-of-range values all reach the same
     * failure: number("300", 1, 256) fails just as "abc" does.
     */
    private static int number(final String text, final int low, final int high) {
        try {
            final int value = Integer.parseInt(text);
            if (value >= low && value <= high) {
                return value;
            }
        } catch (final NumberFormatException ignored) {
            // The reply below is the only one worth sending.
        }
        throw fail("<error>" + safe(text) + " should be a whole number from " + low + " to " + high + ".");
    }

    /**
     * Resolves a required field name at the given argument. Unlike field create, it doesn't
     * lowercase the name before the lookup.
     */
    private Field field(final Invocation invocation, final int index) {
        final String name = invocation.arg(index);
        if (name == null) {
            throw invocation.usage();
        }
        final Field field = this.plugin.plots().field(name);
        if (field == null) {
            throw fail("<error>There's no field called " + safe(name) + ".");
        }
        return field;
    }

    private void fieldDelete(final Invocation invocation) {
        final Field field = field(invocation, 0);

        // Rented plots go too, with no refund.
        final long rented = field.plots().stream().filter(plot -> !plot.isFree()).count();
        final CommandSender sender = invocation.sender();
        this.plugin.pending().put(sender.getName(), () -> {
            // Deleted out from under the question it asked.
            if (this.plugin.plots().field(field.name()) != field) {
                return;
            }
            this.plugin.builder().deleteField(field);
            reply(sender, "Deleted <highlight>" + field.name() + "</highlight>. Its blocks are as they were.");
        });
        reply(sender, "Delete <highlight>" + field.name() + "</highlight> and its " + field.plots().size() + " plots"
                + (rented > 0 ? ", <error>" + rented + " of them rented, with no refund</error>" : "")
                + "? Signs come down; blocks stay. <click:run_command:'/xplots confirm'><hover:show_text:'/xplots confirm'><error>[Delete]</error></hover></click> <click:run_command:'/xplots cancel'><hover:show_text:'/xplots cancel'><success>[Keep]</success></hover></click>");
    }

    private void fieldList(final Invocation invocation) {
        // An empty store gets a pointer to the wand instead of a bare header.
        if (this.plugin.plots().isEmpty()) {
            reply(invocation.sender(), "No fields yet. Start with <highlight>/xplots wand</highlight>.");
            return;
        }
        // Alphabetical by name.
        final List<Field> fields = new ArrayList<>(this.plugin.plots().fields());
        fields.sort((left, right) -> left.name().compareTo(right.name()));

        final StringBuilder out = new StringBuilder("Fields:");
        for (final Field field : fields) {
            final List<Plot> plots = field.plots();
            final long rented = plots.stream().filter(plot -> !plot.isFree()).count();
            out.append("<newline> <highlight>").append(field.name()).append("</highlight> in ")
                    .append(field.world()).append(": ").append(rented)
                    .append(" of ").append(plots.size()).append(" rented");
        }
        reply(invocation.sender(), out.toString());
    }

    private void fieldInfo(final Invocation invocation) {
        final Field field = field(invocation, 0);
        // Each value is resolved with the field's overrides falling back on the config's plot
        // defaults.
        final XPConfig.PlotSettings settings = field.settings(this.plugin.config().plots());
        final Box box = field.layout().area();
        final long rented = field.plots().stream().filter(plot -> !plot.isFree()).count();

        final StringBuilder out = new StringBuilder("<highlight>" + field.name() + "</highlight> in "
                + field.world() + " at " + box.minX() + " " + box.minY() + " " + box.minZ() + ": "
                + field.plots().size() + " plots of " + field.layout().sizeX() + "×"
                + field.layout().sizeZ() + ", " + rented + " rented.");

        // The resolved values that run this field, marked where the field overrides the config.
        final Map<String, String> own = field.overrides();
        // Each row is a key and the display form of its resolved value. Sign position and rotation
        // are resolved against the config's sign placement.
        for (final String[] setting : new String[][] {
                {"price", this.plugin.wallet().format(settings.price())},
                {"period", Info.time(settings.period().toMillis())},
                {"max-prepaid", Info.time(settings.maxPrepaid().toMillis())},
                {"starting-slots", Integer.toString(settings.startingSlots())},
                {"max-slots", Integer.toString(settings.maxSlots())},
                {"slot-price", this.plugin.wallet().format(settings.slotPrice())},
                {"reset", Boolean.toString(settings.reset())},
                {"abandon-refund", settings.abandonRefund() + "%"},
                {"sign-position", SignPlacement.name(field.signPlacement(this.plugin.config().signs()
                        .placement()).position())},
                {"sign-rotation", SignPlacement.name(field.signPlacement(this.plugin.config().signs()
                        .placement()).rotation())},
        }) {
            // Values are escaped because formatted money and stored text could hold tag-like
            // characters.
            out.append("<newline> ").append(setting[0]).append(": <highlight>").append(safe(setting[1]))
                    .append("</highlight>").append(own.containsKey(setting[0]) ? " (this field's own)" : "");
        }
        out.append("<newline> warp: ").append(field.warp() == null ? "none" : "set");
        reply(invocation.sender(), out.toString());
    }

    private void fieldSet(final Invocation invocation) {
        final Field field = field(invocation, 0);
        final String key = invocation.arg(1);
        final String raw = invocation.rest(2);
        if (key == null || raw == null) {
            throw invocation.usage();
        }
        final String setting = key.toLowerCase(Locale.ROOT);
        if (!Settings.KEYS.contains(setting)) {
            throw fail("<error>" + safe(setting) + " isn't a setting. Use one of: "
                    + String.join(", ", Settings.KEYS) + ".");
        }
        // "default" in any case clears the override by storing null, so the config value applies
        // again.
        if (raw.equalsIgnoreCase("default")) {
            field.override(setting, null);
            reply(invocation.sender(), field.name() + " now uses the config's <highlight>"
                    + setting + "</highlight>.");
        } else {
            // The value is checked here, at the command, so the field never holds one that fails the check.
            try {
                // The stored value is whatever `check` returns. The reply reads it back from the
                // overrides, so it shows the stored form rather than the typed text.
                field.override(setting, Settings.check(setting, raw));
            } catch (final IllegalArgumentException e) {
                // The exception's message becomes the end of the error, after the setting name.
                throw fail("<error>" + setting + " " + safe(e.getMessage()) + ".");
            }
            reply(invocation.sender(), "Set " + field.name() + "'s <highlight>" + setting
                    + "</highlight> to <highlight>" + safe(field.overrides().get(setting)) + "</highlight>.");
        }
        // Saved after either branch, and before any signs are moved or redrawn.
        this.plugin.store().updateField(field);

        // Placement keys need the signs moved; every other setting only needs the sign text
        // redrawn.
        if (Settings.SIGN_KEYS.contains(setting)) {
            // The sign placement changed: move the field's signs to match.
            final int brought = this.plugin.builder().placeSigns(field);
            reply(invocation.sender(), "Moved " + brought + (brought == 1 ? " sign." : " signs."));
        } else {
            // Other settings can show on the signs, so refresh them.
            field.plots().forEach(this.plugin.signs()::update);
        }
    }

    private void fieldSigns(final Invocation invocation) {
        final Field field = field(invocation, 0);
        // Brings every sign to where the field's placement puts it; the count is of those that moved.
        final int brought = this.plugin.builder().placeSigns(field);
        final SignPlacement placement = field.signPlacement(this.plugin.config().signs().placement());
        // A count of 0 gives the "already" wording; otherwise the count and its plural are
        // reported with the placement.
        reply(invocation.sender(), (brought == 0 ? "Every sign in " + field.name() + " is already"
                : "Moved " + brought + (brought == 1 ? " sign" : " signs") + " in " + field.name() + " to")
                + " <highlight>" + SignPlacement.name(placement.position())
                + ", " + SignPlacement.name(placement.rotation()) + "</highlight>.");
    }

    private void fieldWarp(final Invocation invocation) {
        final Field field = field(invocation, 0);
        // Comparing from the literal makes a missing second argument count as "not remove" instead
        // of failing on null.
        if ("remove".equalsIgnoreCase(invocation.arg(1))) {
            field.warp(null);
            reply(invocation.sender(), "Removed " + field.name() + "'s warp.");
        } else {
            final Player player = invocation.player();
            // The player must stand in the field's world, so the stored location belongs to that
            // world.
            if (!player.getWorld().getName().equals(field.world())) {
                throw fail("<error>Stand in " + field.world() + ", the field's world.");
            }
            field.warp(Places.encode(player.getLocation()));
            reply(player, "Set " + field.name() + "'s warp here: <highlight>/plots warp "
                    + field.name() + "</highlight>.");
        }
        // Saved for both the remove and the set branch.
        this.plugin.store().updateField(field);
    }

    // --- plots -------------------------------------------------------------

    /** The plot named on the line, or the one you're standing in. */
    private Plot plot(final Invocation invocation, final int index) {
        final String given = invocation.arg(index);
        if (given == null) {
            // With no plot named, a player falls back to the plot at their feet. `Field.PATH`
            // marks a path block and counts as no plot, and a console sender gets the usage.
            if (invocation.sender() instanceof Player player) {
                final Plot standing = this.plugin.plots().at(player.getLocation().getBlock());
                if (standing != null && standing != Field.PATH) {
                    return standing;
                }
            }
            throw invocation.usage();
        }
        // Typed ids are lowercased before the lookup.
        final Plot found = this.plugin.plots().plot(given.toLowerCase(Locale.ROOT));
        if (found == null) {
            throw fail("<error>There's no plot called " + safe(given) + ". Plots are named like box-12.");
        }
        return found;
    }

    /** A single plot cut from the wand's selection and added to a field. */
    private void plotCreate(final Invocation invocation) {
        final Field field = field(invocation, 0);
        final Selections.Selection selection = selection(invocation);
        final World world = Bukkit.getWorld(selection.world());
        if (world == null) {
            throw fail("<error>The selection's world isn't loaded.");
        }

        // Checked before building; unlike field create, this builds at once with no confirm step.
        final String problem = this.plugin.builder().plotProblem(field, world.getName(), selection.box());
        if (problem != null) {
            throw fail("<error>" + problem);
        }

        final Plot plot = this.plugin.builder().createPlot(field, world, selection.box());
        reply(invocation.sender(), "<success>Made</success> <highlight>" + plot.id() + "</highlight>. "
                + "Its sign is outside its south edge, placed as the field's signs are; "
                + "sneak and right click with the wand to move it.");
    }

    private void plotDelete(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        // Deletes with no confirm step, unlike field delete.
        this.plugin.builder().deletePlot(plot);
        reply(invocation.sender(), "Deleted <highlight>" + plot.id() + "</highlight>. Its blocks are as they were.");
    }

    private void plotInfo(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        // Only the size is read for a free plot; the owner, time and member fields are used only
        // when the plot is rented.
        final Info info = this.plugin.rentals().info(plot);
        final Box box = plot.box();
        final String corners = box.minX() + " " + box.minY() + " " + box.minZ()
                + " to " + box.maxX() + " " + box.maxY() + " " + box.maxZ();

        final String owned;
        if (plot.isFree()) {
            owned = ": free.";
        } else {
            owned = "<newline> Owner: <highlight>" + safe(info.owner()) + "</highlight>, " + info.time() + " left"
                    + "<newline> Members (" + info.members() + "/" + info.slots() + "): " + safe(info.memberNames());
        }
        reply(invocation.sender(), "<highlight>" + plot.id() + "</highlight>, " + info.size() + ", "
                + corners + (owned) + (this.plugin.resets().isBusy(plot) ? "<newline> Being put back now." : ""));
    }

    private void plotEvict(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        if (plot.isFree()) {
            throw fail("<error>" + plot.id() + " isn't rented.");
        }
        // The owner's name is read before the rental ends, so the reply doesn't depend on what
        // ending leaves in the lease.
        final String owner = plot.lease().ownerName();
        this.plugin.rentals().end(plot);
        reply(invocation.sender(), "Evicted " + safe(owner) + " from <highlight>" + plot.id() + "</highlight>.");
    }

    private void plotReset(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        final CommandSender sender = invocation.sender();
        // The sign update and the reply run in the reset's completion callback, after the blocks
        // are back.
        this.plugin.resets().reset(plot, () -> {
            this.plugin.signs().update(plot);
            reply(sender, "Put <highlight>" + plot.id() + "</highlight> back as it was made.");
        });
    }

    /** A player the server has seen, by name, or a failure saying they never joined. */
    private OfflinePlayer known(final Invocation invocation, final int index) {
        final String name = invocation.arg(index);
        if (name == null) {
            throw invocation.usage();
        }
        // `getOfflinePlayerIfCached` returns null for names the server has no cached profile for,
        // so the sender gets the never-joined message instead of a blocking lookup.
        final OfflinePlayer player = Bukkit.getOfflinePlayerIfCached(name);
        if (player == null) {
            throw new CommandFailure(
                    this.plugin.config().messages().neverJoined(), Placeholders.text("player", name));
        }
        return player;
    }

    private void plotSetOwner(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        final OfflinePlayer player = known(invocation, 1);
        this.plugin.rentals().setOwner(plot, player);
        // The reply reads the lease after `setOwner`, with the time left counted from now.
        reply(invocation.sender(), "<highlight>" + plot.id() + "</highlight> is " + safe(plot.lease().ownerName())
                + "'s, for " + Info.time(plot.lease().remaining(System.currentTimeMillis())) + ".");
    }

    private void plotAddMember(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        // A free plot is refused here, before the player name is even resolved.
        if (plot.isFree()) {
            throw fail("<error>" + plot.id() + " isn't rented, so it has no members.");
        }

        this.plugin.rentals().addMember(invocation.sender(), plot, known(invocation, 1), true);
    }

    private void plotRemoveMember(final Invocation invocation) {
        final Plot plot = plot(invocation, 0);
        // No free check here; the name must still resolve to a cached player, and its UUID is what
        // is removed.
        this.plugin.rentals().removeMember(invocation.sender(), plot, known(invocation, 1).getUniqueId());
    }

    // --- tab completion ----------------------------------------------------

    /** Existing field names for the commands whose first word names one. */
    private List<String> completeField(final CommandSender sender, final String[] args) {
        // Offers field names only for the first word.
        return args.length == 1
                ? Completions.matching(args[0], this.plugin.plots().fields().stream().map(Field::name).toList())
                : List.of();
    }

    private List<String> completePlot(final CommandSender sender, final String[] args) {
        return args.length == 1 ? Completions.matching(args[0], this.plugin.plots().plotIds()) : List.of();
    }

    /**
     * The plot id comes first, then online player names for the second word, and nothing after
     * that.
     */
    private List<String> completePlotPlayer(final CommandSender sender, final String[] args) {
        if (args.length == 1) {
            return this.completePlot(sender, args);
        }
        if (args.length == 2) {
            return Completions.players(sender, args[1]);
        }
        return List.of();
    }

    // --- text from players -------------------------------------------------

    /** Arguments interpolated into replies, escaped so that text like <v> stays literal text. */
    private static String safe(final String text) {
        // Null becomes empty text so callers can pass missing arguments straight in, and
        // `escapeTags` keeps angle brackets as literal text.
        return text == null ? "" : MiniMessage.miniMessage().escapeTags(text);
    }
}
