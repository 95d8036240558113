/*
 * Defines the plugin's whole configuration as one immutable tree of records. Each record component
 * is one setting, annotated with @Comment text and, for numbers, @Range bounds for the config
 * framework. DEFAULTS supplies every value by position. SPEC binds the type to those defaults, a
 * header, a version number, and the two custom codecs for Duration and Material values. Other code
 * reads settings through the accessors, for example messages().noPlots() or plots().period().
 * errorMessages() gives the XenaConfig interface the shared error texts, and amount() words a
 * count of item currency.
 */
package co.callavan.xplots.config;

import co.callavan.xplots.core.ErrorMessages;
import co.callavan.xplots.core.UpdateCheckerSettings;
import co.callavan.xplots.core.XenaConfig;
import co.callavan.xplots.core.config.Codec;
import co.callavan.xplots.core.config.Comment;
import co.callavan.xplots.core.config.ConfigSpec;
import co.callavan.xplots.core.config.Range;
import co.callavan.xplots.core.db.StorageSettings;
import co.callavan.xplots.core.text.Durations;
import co.callavan.xplots.core.text.Message;
import co.callavan.xplots.core.text.TextStyle;
import co.callavan.xplots.core.text.Theme;
import co.callavan.xplots.model.SignPlacement;

import java.time.Duration;
import java.util.List;

import org.bukkit.Material;

/**
 * The components are positional. Adding, removing or reordering one means changing the DEFAULTS
 * constructor call to match, or the values will land in the wrong settings or fail to compile.
 */
public record XPConfig(
	@Comment({
		"The look xPlots' messages share. The default messages use these as tags, so changing",
		"a colour here restyles them all. Write a style as MiniMessage tags: <gray>,",
		"<#A9D750>, or <gold><bold>."
	}) Theme theme,
	@Comment("What players are told.") Messages messages,
	@Comment({
		"Every field's settings, unless the field changes one with /xplots field set. Times",
		"are written like 3d, 12h or 1d12h."
	}) PlotSettings plots,
	@Comment("What rent is paid with.") Currency currency,
	@Comment({
		"How many plots a player may rent at once. A player with xplots.limit.<n> may rent",
		"<n> instead, the highest they have."
	}) @Range(min = 0, max = 1000) int maxPlots,
	@Comment({
		"What plot signs say, four lines each. <plot> is the plot's name, <price> and <period>",
		"its rent, <owner> who rents it, <time> how long is left, <slots> and <max-slots>",
		"its member slots, <size> its size."
	}) Signs signs,
	@Comment("The plot menus. Each button has a material, a name and lines below the name.") Menus menus,
	@Comment({
		"Seconds to stand still before /plots home and /plots warp teleport. xplots.warmup.bypass",
		"skips it."
	}) @Range(min = 0, max = 60) int teleportWarmup,
	@Comment({
		"How long putting a plot back may work each tick, in milliseconds. A tick is 50. A",
		"small plot takes a fraction of one."
	}) @Range(min = 1, max = 40) int resetMsPerTick,
	@Comment({
		"Where plots are kept. sqlite needs nothing set up. A change here applies on restart:",
		"plots aren't copied across."
	}) StorageSettings storage,
	@Comment("Tells you when a new version is out.") UpdateCheckerSettings updateChecker
) implements XenaConfig {

	@Override
	public ErrorMessages errorMessages() {
		// XenaConfig asks for the error texts on their own. They live inside Messages, so this
		// only forwards to that nested record.
		return messages.error();
	}

	// In DEFAULTS, rent is 100 per 3 days and at most 7 days can be prepaid. There is 1 starting
	// slot out of a maximum of 3, at 50 per extra slot. Reset is on and the abandon refund is 0
	// percent.
	public record PlotSettings(
		@Comment("What one period of rent costs.") @Range(min = 0) double price,
		@Comment("How long one payment of rent lasts.") Duration period,
		@Comment({
			"The most rent that can be paid ahead. A player can pay again while there's room,",
			"so a plot is never lost to a missed window."
		}) Duration maxPrepaid,
		@Comment("Members a new rental can add, besides the owner, who doesn't take a slot.") @Range(min = 0, max = 45) int startingSlots,
		@Comment("The most member slots a plot can have, after buying more.") @Range(min = 0, max = 45) int maxSlots,
		@Comment("What one more member slot costs.") @Range(min = 0) double slotPrice,
		@Comment({
			"Put a plot back as it was when it was made, once its rent runs out or it's",
			"abandoned. Anything built in it is lost, items in chests included."
		}) boolean reset,
		@Comment("How much of the unused rent abandoning a plot gives back, in percent.") @Range(min = 0, max = 100) int abandonRefund
	) {
	}

	public record Currency(
		@Comment({
			"vault uses the server's economy (Vault and a plugin that provides one, such as",
			"EssentialsX). item takes the item below from the player's inventory."
		}) Type type,
		@Comment("For type: item.") ItemCurrency item
	) {
		// VAULT pays through the server economy. ITEM pays with the item described by
		// ItemCurrency.
		public enum Type { VAULT, ITEM }
	}

	// In DEFAULTS, any gold nugget named "Coin" counts, because customModelData 0 accepts any
	// model data. Amounts are worded with "Coin" and "Coins".
	public record ItemCurrency(
		Material material,
		@Comment({
			"The item's name as players see it, without colours, such as \"Coin\". Blank takes",
			"any item of the material."
		}) String name,
		@Comment("The item's custom model data, for a resource pack's coin. 0 takes any.") int customModelData,
		@Comment("How amounts are written: \"1 Coin\", \"5 Coins\".") String singular,
		String plural
	) {
	}

	// Each list gives the four sign lines for one state. A rented plot uses expiring instead of
	// rented once its remaining time falls below expiringBelow, which is one day in DEFAULTS.
	public record Signs(
		@Comment("A plot nobody rents.") List<String> free,
		List<String> rented,
		@Comment("A rented plot whose rent runs out within expiring-below.") List<String> expiring,
		Duration expiringBelow,
		@Comment("The sign placed for each plot: any standing sign, such as dark_oak_sign.") Material material,
		@Comment({
			"Where on a plot's front edge its sign stands: middle, left-corner or right-corner, as",
			"seen from the walkway looking at the plot. A field can change it with",
			"/xplots field set <field> sign-position. Signs already placed move with",
			"/xplots field signs <field>."
		}) SignPlacement.Position position,
		@Comment({
			"Which way a sign faces: straight at the walkway, or diagonal: turned 45° out from",
			"its corner, so it reads from both walkways where they cross. Any sign can also be",
			"turned by hand: sneak and right click it with the wand."
		}) SignPlacement.Rotation rotation
	) {
		/** The position and rotation as one placement. */
		public SignPlacement placement() {
			// Packs the two settings into the single value that placement code takes. A field can
			// override the position, but this gives the config-wide pair.
			return new SignPlacement(position, rotation);
		}
	}

	// Button names and lore are MiniMessage with placeholders such as <plot> and <slots>, filled
	// in by the menu code. A filler of air leaves empty slots bare.
	public record Menus(
		@Comment("Fills the empty slots. air leaves them empty.") Material filler,
		@Comment("Clicking a free plot's sign.") RentMenu rent,
		@Comment("Clicking your own plot's sign, or /plots.") PlotMenu plot,
		@Comment("/plots with more than one plot.") ListMenu list,
		MembersMenu members,
		@Comment("Adding a member: heads of the players online.") PickerMenu picker,
		AbandonMenu abandon,
		@Comment("Staff clicking a plot with the wand.") AdminMenu admin
	) {
	}

	public record Button(Material material, String name, List<String> lore) {
	}

	// Turns the lore varargs into a list, so a button with no lore gets an empty list. List.of
	// rejects a null lore line.
	private static Button button(Material material, String name, String... lore) {
		return new Button(material, name, List.of(lore));
	}

	public record RentMenu(String title, Button info, Button confirm, Button cancel) {
	}

	public record PlotMenu(
		String title,
		Button info,
		@Comment("<periods> is 1, 2 or 3; <price> what that costs; <time> how long it adds.") Button pay,
		@Comment("Shown instead when paying would go past max-prepaid.") Button payFull,
		Button members,
		Button buySlot,
		@Comment("Shown instead when the plot has max-slots.") Button slotsFull,
		Button home,
		Button abandon
	) {
	}

	public record ListMenu(String title, Button plot) {
	}

	public record MembersMenu(
		String title,
		@Comment("<player> is the member.") Button member,
		Button add,
		Button back
	) {
	}

	public record PickerMenu(String title, Button player, Button previous, Button next, Button back) {
	}

	public record AbandonMenu(String title, Button confirm, Button cancel) {
	}

	public record AdminMenu(String title, Button info, Button home, Button evict, Button reset) {
	}

	// The components are matched by position to the Message.of calls in DEFAULTS. A new message
	// needs both a component here and a default at the same place in that list.
	public record Messages(
		ErrorMessages error,
		@Comment("<plot>, <price>, <time>: what was rented, for what, and for how long.") Message rented,
		@Comment("<price> is what it costs.") Message cantAfford,
		@Comment("<max> is the player's limit.") Message limitReached,
		Message taken,
		@Comment("Rent paid. <price>, <plot>, <time> left now.") Message paid,
		@Comment("<max> is max-prepaid.") Message prepaidFull,
		Message abandoned,
		@Comment("<price> is what came back.") Message refunded,
		@Comment("<slots> is how many it has now.") Message slotBought,
		Message slotsFull,
		Message maxSlots,
		@Comment("<player> was added to <plot>.") Message memberAdded,
		Message memberRemoved,
		@Comment("To the player added. <owner>, <plot>.") Message addedYou,
		Message removedYou,
		Message alreadyMember,
		Message notMember,
		Message notYourself,
		@Comment("<player> has never joined this server.") Message neverJoined,
		Message noPlots,
		@Comment("Several plots and none chosen. <usage> is how to name one.") Message whichPlot,
		Message notYours,
		@Comment({
			"Clicking someone else's sign. <plot>, <owner>, <time>, and <members>: their names,",
			"or none."
		}) Message rentedBy,
		Message noMembers,
		@Comment("<plot>'s rent runs out in <time>.") Message expiresSoon,
		@Comment("To the owner, if online.") Message expired,
		@Comment("<seconds> to wait.") Message teleporting,
		Message teleportCancelled,
		@Comment("/plots warp with no warp set. <field> is the field.") Message noWarp,
		@Comment("On the action bar, when a player can't build or open something there.") Message protectedHere,
		@Comment("Something xPlots needs isn't working, such as the economy. The console says what.") Message unavailable
	) {
	}

	// Reads durations such as 3d, 12h or 1d12h through Durations.parse. Zero is rejected even when
	// it parses, because a zero rent period or prepaid cap would be meaningless.
	public static final Codec<Duration> DURATION = new Codec<>() {
		@Override
		public Duration decode(Object value) {
			try {
				Duration parsed = Durations.parse(value.toString());
				if (parsed.isZero()) {
					throw new IllegalArgumentException("must be longer than nothing");
				}
				return parsed;
			} catch (IllegalArgumentException e) {
				// A message that starts with "must" is kept as a specific reason. Any other parse
				// failure is replaced by one hint with examples, so a bad value like "soon" reads
				// "isn't a length of time, such as 3d or 12h".
				throw new IllegalArgumentException(e.getMessage().startsWith("must")
					? e.getMessage() : "isn't a length of time, such as 3d or 12h");
			}
		}

		@Override
		public Object encode(Duration value) {
			// Spaces that Durations.format puts between units are removed, so the written value
			// has the same compact shape the comments show, such as 1d12h.
			return Durations.format(value).replace(" ", "");
		}
	};

	public static final Codec<Material> MATERIAL = new Codec<>() {
		@Override
		public Material decode(Object value) {
			// Bukkit's matchMaterial accepts names in any case, with or without the minecraft:
			// prefix. Legacy materials are refused so that only current names are stored.
			Material material = Material.matchMaterial(value.toString());
			if (material == null || material.isLegacy()) {
				throw new IllegalArgumentException("isn't a material, such as oak_sign");
			}
			return material;
		}

		@Override
		public Object encode(Material material) {
			// Writes only the key part of the namespaced key, so OAK_SIGN is saved as oak_sign.
			// The decoder reads that back.
			return material.getKey().getKey();
		}
	};

	/** The default settings, messages, signs and menus. */
	public static final XPConfig DEFAULTS = new XPConfig(
		new Theme(
			"<#A9D750>»</#A9D750> ",
			TextStyle.parse("<gray>"),
			TextStyle.parse("<#A9D750>"),
			TextStyle.parse("<#5EE08A>"),
			TextStyle.parse("<#FF6B6B>")
		),
		new Messages(
			ErrorMessages.DEFAULTS,
			Message.of("<prefix><success>You rented</success> <highlight><plot></highlight> for <price>."
				+ " It's yours for <time>."),
			Message.of("<prefix><error>You need <highlight><price></highlight> for that."),
			Message.of("<prefix><error>You can't rent more than <highlight><max></highlight> at once."),
			Message.of("<prefix><error>Someone rented that plot first."),
			Message.of("<prefix><success>Paid</success> <highlight><price></highlight>."
				+ " <highlight><plot></highlight> is yours for <time>."),
			Message.of("<prefix><error>Rent can be paid at most <highlight><max></highlight> ahead."),
			Message.of("<prefix><highlight><plot></highlight> is no longer yours."),
			Message.of("<prefix>You got back <highlight><price></highlight>."),
			Message.of("<prefix><success>Bought a member slot</success> for <highlight><plot></highlight>."
				+ " It has <slots> now."),
			Message.of("<prefix><error><highlight><plot></highlight> has no free member slots."
				+ " Buy one in its menu: <highlight>/plots</highlight>."),
			Message.of("<prefix><error><highlight><plot></highlight> has as many member slots as it can."),
			Message.of("<prefix><success>Added</success> <highlight><player></highlight> to <plot>."),
			Message.of("<prefix>Removed <highlight><player></highlight> from <plot>."),
			Message.of("<prefix><highlight><owner></highlight> added you to <highlight><plot></highlight>."
				+ " You can build there now."),
			Message.of("<prefix>You were removed from <highlight><plot></highlight>."),
			Message.of("<prefix><error><highlight><player></highlight> is already a member."),
			Message.of("<prefix><error><highlight><player></highlight> isn't a member."),
			Message.of("<prefix><error>You own it, so you don't need a slot."),
			Message.of("<prefix><error><highlight><player></highlight> has never played here."),
			Message.of("<prefix><error>You don't rent a plot."
				+ " Click a free plot's sign to rent one."),
			Message.of("<prefix><error>You have more than one plot:"
				+ " stand in the one you mean, or use <highlight>/plots</highlight>."),
			Message.of("<prefix><error>That plot isn't yours."),
			Message.of("<prefix><highlight><plot></highlight> is rented by <highlight><owner></highlight>"
				+ " for <time>. Members: <members>."),
			Message.of("none"),
			Message.of("<prefix><highlight><plot></highlight>'s rent runs out in <highlight><time></highlight>."
				+ " Pay more with <highlight>/plots</highlight>, or it's reset and anything in it is lost,"
				+ " chests included."),
			Message.of("<prefix><highlight><plot></highlight>'s rent ran out, so it's free again."),
			Message.of("<prefix>Teleporting in <highlight><seconds>s</highlight>. Don't move."),
			Message.of("<prefix><error>Teleport cancelled: you moved."),
			Message.of("<prefix><error><highlight><field></highlight> has no warp."),
			Message.of("<error>You can't do that in this plot."),
			Message.of("<prefix><error>That isn't available right now.")
		),
		new PlotSettings(100, Duration.ofDays(3), Duration.ofDays(7), 1, 3, 50, true, 0),
		new Currency(Currency.Type.VAULT, new ItemCurrency(Material.GOLD_NUGGET, "Coin", 0, "Coin", "Coins")),
		1,
		new Signs(
			List.of("<dark_green><bold>FOR RENT", "<plot>", "<price>", "<period>"),
			List.of("<dark_red><bold>RENTED", "<owner>", "<time> left", "<slots>/<max-slots> members"),
			List.of("<gold><bold>RENTED", "<owner>", "<red><time> left", "<slots>/<max-slots> members"),
			Duration.ofDays(1),
			Material.OAK_SIGN,
			SignPlacement.Position.LEFT_CORNER,
			SignPlacement.Rotation.STRAIGHT
		),
		new Menus(
			Material.GRAY_STAINED_GLASS_PANE,
			new RentMenu("Rent <plot>?",
				button(Material.OAK_SIGN, "<highlight><plot>",
					"<gray>Size: <white><size>",
					"<gray>Rent: <white><price></white> per <period>",
					"<gray>Member slots: <white><max-slots>",
					"",
					"<gray>Anything you build is reset",
					"<gray>when the rent runs out."),
				button(Material.LIME_CONCRETE, "<success>Rent for <price>",
					"<gray>Lasts <period>. Pay more any time",
					"<gray>from /plots."),
				button(Material.RED_CONCRETE, "<error>Cancel")),
			new PlotMenu("<plot>",
				button(Material.OAK_SIGN, "<highlight><plot>",
					"<gray>Time left: <white><time>",
					"<gray>Members: <white><slots>/<max-slots>",
					"<gray>Size: <white><size>"),
				button(Material.CLOCK, "<success>Pay <periods>× rent",
					"<gray>Costs <white><price>",
					"<gray>Adds <white><time>"),
				button(Material.GRAY_DYE, "<gray>Pay <periods>× rent",
					"<gray>That's more than can be",
					"<gray>paid ahead."),
				button(Material.PLAYER_HEAD, "<highlight>Members",
					"<gray><slots> of <max-slots> slots used",
					"<gray>Click to add or remove."),
				button(Material.EMERALD, "<success>Buy a member slot",
					"<gray>Costs <white><price>",
					"<gray>Up to <max-slots>."),
				button(Material.GRAY_DYE, "<gray>Member slots full",
					"<gray>This plot has as many",
					"<gray>as it can."),
				button(Material.ENDER_PEARL, "<highlight>Teleport here"),
				button(Material.BARRIER, "<error>Abandon",
					"<gray>Give the plot up. It's reset,",
					"<gray>and what's in it is lost.")),
			new ListMenu("Your plots",
				button(Material.OAK_SIGN, "<highlight><plot>",
					"<gray>Time left: <white><time>",
					"<gray>Click to manage.")),
			new MembersMenu("Members of <plot>",
				button(Material.PLAYER_HEAD, "<highlight><player>", "<gray>Click to remove."),
				button(Material.LIME_DYE, "<success>Add a member",
					"<gray><slots> of <max-slots> slots used"),
				button(Material.ARROW, "<gray>Back")),
			new PickerMenu("Add a member",
				button(Material.PLAYER_HEAD, "<highlight><player>", "<gray>Click to add."),
				button(Material.ARROW, "<gray>Previous page"),
				button(Material.ARROW, "<gray>Next page"),
				button(Material.ARROW, "<gray>Back")),
			new AbandonMenu("Abandon <plot>?",
				button(Material.RED_CONCRETE, "<error>Abandon <plot>",
					"<gray>It's reset, and anything",
					"<gray>in it is lost."),
				button(Material.LIME_CONCRETE, "<success>Keep it")),
			new AdminMenu("<plot> (staff)",
				button(Material.OAK_SIGN, "<highlight><plot>",
					"<gray>Owner: <white><owner>",
					"<gray>Time left: <white><time>",
					"<gray>Members: <white><members>"),
				button(Material.ENDER_PEARL, "<highlight>Teleport to the sign"),
				button(Material.IRON_DOOR, "<error>Evict",
					"<gray>End the rent now. The plot",
					"<gray>is reset if its field says so."),
				button(Material.TNT, "<error>Reset",
					"<gray>Put the plot back as it was",
					"<gray>made. The renter keeps it."))
		),
		3,
		5,
		StorageSettings.defaults("xplots_"),
		UpdateCheckerSettings.DEFAULTS
	);

	// Registering the two codecs lets every Duration and Material component, at any depth, use the
	// parse rules above. The version number marks the layout of this config.
	public static final ConfigSpec<XPConfig> SPEC = ConfigSpec.builder(XPConfig.class, DEFAULTS)
		.header(
			"xPlots: rentable plots, set up in a minute.",
			"Docs: https://plugins.example/xplots/configuration/",
			"",
			"Apply changes with /xplots reload. A bad value falls back to its default with a",
			"warning in the console; xPlots never stops over config. All text is MiniMessage:",
			"https://plugins.example/start/formatting/"
		)
		.codec(Duration.class, DURATION)
		.codec(Material.class, MATERIAL)
		.version(1)
		.build();

	// Chooses the singular form only for exactly 1: amount 1 gives "1 Coin", while 0 and 5 give "0
	// Coins" and "5 Coins".
	public static String amount(ItemCurrency item, long amount) {
		return amount + " " + (amount == 1 ? item.singular() : item.plural());
	}
}
