/*
 * Unit tests for the model and text rules, run without a server. They cover grid numbering and
 * sign spots, how fields look up a block, how settings values are normalised or refused, where
 * signs go and how they turn, the snapshot byte format, and the lease warnings and duration
 * parsing and formatting. Each assertion gives concrete inputs with their expected outputs.
 */
package co.callavan.xplots;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import co.callavan.xplots.config.XPConfig;
import co.callavan.xplots.core.text.Durations;
import co.callavan.xplots.model.Box;
import co.callavan.xplots.model.Field;
import co.callavan.xplots.model.Layout;
import co.callavan.xplots.model.Lease;
import co.callavan.xplots.model.Plot;
import co.callavan.xplots.model.Settings;
import co.callavan.xplots.model.SignPlacement;
import co.callavan.xplots.model.SignPlacement.Position;
import co.callavan.xplots.model.SignPlacement.Rotation;
import co.callavan.xplots.rent.Info;
import co.callavan.xplots.reset.Snapshot;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

/** The rules jobs 17 to 20 rest on: the grid, settings, sign spots, snapshots, warnings and times. */
class RulesTest {

	@Test
	void layoutNumbersCentredPlotsAndFieldsFindGridPathAndLoosePlots() {
		// In z, 9 + 2 + 9 fills all 20 blocks, so there is no spare. Plot 1 takes x 5 to 13, plot
		// 2 x 16 to 24, and plot 3 starts the second row at z 11.
		Layout layout = Layout.of(new Box(0, 63, 0, 29, 70, 19), 9, 9, 2);
		// 2 x 2 plots of 9 with a path of 2 use 20 of 30 blocks across: 5 spare on each side.
		assertEquals(List.of(0, 1, 1, 0, 2, 0, 3), Arrays.stream(new int[][] {{4, 0}, {5, 0}, {13, 8}, {14, 0}, {16, 0},
			{25, 0}, {5, 11}}).map(p -> layout.numberAt(p[0], p[1])).toList());
		// A box 8 blocks wide can't hold one 9-wide plot, so of returns null instead of a layout.
		assertNull(Layout.of(new Box(0, 63, 0, 7, 70, 19), 9, 9, 2));
		// A depth of 31 fits three rows exactly (9 + 2 + 9 + 2 + 9), giving six plots.
		Layout three = Layout.of(new Box(0, 63, 0, 29, 70, 30), 9, 9, 2);
		List<Layout.Spot> spots = three.spots(new SignPlacement(Position.LEFT_CORNER, Rotation.STRAIGHT));
		// The first row's sign stands at z 9 on the path after it and faces south. The second and
		// third rows' signs stand at z 10 and 21, just before each row, and face north. The left
		// corner is the low x (5) when facing south and the high x (13) when facing north.
		assertEquals(List.of("5 64 9 SOUTH", "13 64 10 NORTH", "13 64 21 NORTH"), List.of(spots.get(0), spots.get(2),
			spots.get(4)).stream().map(s -> s.signX() + " " + s.signY() + " " + s.signZ() + " " + s.facing()).toList());
		// With a box only one block tall, the sign stands at y 63 rather than one above the floor
		// as in the taller boxes.
		assertEquals(63, Layout.of(new Box(0, 63, 0, 8, 63, 8), 9, 9, 2).spots(new SignPlacement(Position.MIDDLE,
			Rotation.STRAIGHT)).get(0).signY());

		Field field = new Field(1, "market", "world", layout);
		Plot one = new Plot(field, 1, new Box(5, 63, 0, 13, 70, 8), 5, 64, 9, BlockFace.SOUTH);
		field.add(one);
		// The box's top corner counts as in the plot, and one block above it counts as PATH, not
		// null.
		assertSame(one, field.locate(13, 70, 8));
		assertSame(Field.PATH, field.locate(13, 71, 8));
		assertSame(Field.PATH, field.locate(14, 64, 0));
		// Plot 2's square answers PATH because only plots added to the field are returned.
		assertSame(Field.PATH, field.locate(16, 64, 0)); // plot 2 was never added
		assertNull(field.locate(30, 64, 0));
		// nextNumber gives 5 because the layout's four numbers are reserved even though only plot
		// 1 was added. Adding a plot moves it on to 6.
		Plot loose = new Plot(field, field.nextNumber(), new Box(40, 63, 0, 44, 66, 4), 40, 64, 5, BlockFace.SOUTH);
		field.add(loose);
		assertEquals(5, loose.number());
		assertEquals(6, field.nextNumber());
		assertSame(loose, field.locate(42, 66, 2));
		assertSame(Field.PATH, field.locate(42, 67, 2));
		// x 35 lies between the grid and the loose plot, so it belongs to neither and gives null.
		assertNull(field.locate(35, 64, 2));
		field.remove(loose);
		// After remove, the loose plot's blocks are no longer found and plots() holds only plot
		// one.
		assertNull(field.locate(42, 64, 2));
		assertEquals(List.of(one), field.plots());
	}

	private static String refusal(String key, String value) {
		// Fails the test if check accepts the value; otherwise hands back the refusal text for
		// comparison.
		return assertThrows(IllegalArgumentException.class, () -> Settings.check(key, value)).getMessage();
	}

	@Test
	void settingsAreNormalisedOrRefusedWithAReason() {
		// check trims spaces and drops trailing zeros. It rewrites 90m as 1h30m and 24H as 1d,
		// strips the %, turns enum names into lower-case dashed form, and reads booleans in any
		// case.
		assertEquals(List.of("2.5", "4", "1h30m", "1d", "50", "45", "left-corner", "diagonal", "true"), List.of(
			Settings.check("price", " 2.50 "), Settings.check("slot-price", "4.0"), Settings.check("period", "90m"),
			Settings.check("max-prepaid", "24H"), Settings.check("abandon-refund", "50%"),
			Settings.check("starting-slots", "45"), Settings.check("sign-position", "LEFT_CORNER"),
			Settings.check("sign-rotation", "Diagonal"), Settings.check("reset", "TRUE")));
		assertEquals("must be 0 or more", refusal("price", "-1"));
		// An out-of-range value, 1e400, gets the same refusal as a negative price.
		assertEquals("must be 0 or more", refusal("price", "1e400"));
		assertEquals("must be a number", refusal("price", "NaN"));
		assertEquals("must be at least a minute", refusal("period", "59s"));
		assertEquals("must be a whole number from 0 to 100", refusal("abandon-refund", "101"));
		assertEquals("must be a whole number from 0 to 45", refusal("max-slots", "two"));
		assertEquals("must be one of middle, left-corner, right-corner", refusal("sign-position", "top"));
		assertEquals("must be true or false", refusal("reset", "yes"));
		// An unknown key is refused too; only the throw is checked here.
		refusal("colour", "red");
		XPConfig.PlotSettings base = new XPConfig.PlotSettings(100, Duration.ofDays(3), Duration.ofDays(7), 1, 3, 50, true, 0);
		// apply skips the refused price and keeps 100, takes the 2d period, and returns both
		// starting and max slots as 5.
		XPConfig.PlotSettings applied = Settings.apply(base, Map.of("starting-slots", "5", "price", "-3", "period", "2d"));
		assertEquals(List.of(100.0, Duration.ofDays(2), 5, 5), List.of(applied.price(), applied.period(),
			applied.startingSlots(), applied.maxSlots()));
	}

	@Test
	void signSpotsAreTurnedAndAimed() {
		Box box = new Box(10, 63, 0, 14, 70, 4);
		// A true last argument puts the sign one block outside the box (z 5 or -1). False puts it
		// on the box's own edge row (z 4 or 0). On an even width of 4 (x 10 to 13), the middle
		// rounds down to 11.
		assertEquals(new SignPlacement.Spot(12, 5, BlockFace.SOUTH), new SignPlacement(Position.MIDDLE, Rotation.DIAGONAL)
			.place(box, BlockFace.SOUTH, true));
		assertEquals(new SignPlacement.Spot(11, 0, BlockFace.NORTH), new SignPlacement(Position.MIDDLE, Rotation.STRAIGHT)
			.place(new Box(10, 63, 0, 13, 70, 4), BlockFace.NORTH, false));
		// Facing south the left corner is x 10, facing north it is x 14. Diagonal rotation aims
		// the sign out past that corner, as south-west or north-east.
		assertEquals(new SignPlacement.Spot(10, 4, BlockFace.SOUTH_WEST), new SignPlacement(Position.LEFT_CORNER,
			Rotation.DIAGONAL).place(box, BlockFace.SOUTH, false));
		assertEquals(new SignPlacement.Spot(14, -1, BlockFace.NORTH_EAST), new SignPlacement(Position.LEFT_CORNER,
			Rotation.DIAGONAL).place(box, BlockFace.NORTH, true));
		assertEquals(new SignPlacement.Spot(10, -1, BlockFace.NORTH), new SignPlacement(Position.RIGHT_CORNER,
			Rotation.STRAIGHT).place(box, BlockFace.NORTH, true));
		// turn steps 45 degrees clockwise (north to north-east, north-west to north). A face that
		// isn't on the compass, such as UP, gives SOUTH.
		assertEquals(List.of(BlockFace.NORTH_EAST, BlockFace.NORTH, BlockFace.SOUTH), List.of(SignPlacement.turn(
			BlockFace.NORTH), SignPlacement.turn(BlockFace.NORTH_WEST), SignPlacement.turn(BlockFace.UP)));
		// toward rounds degrees, clockwise from north, to the nearest sixteenth of a turn. 30
		// becomes north-north-east, -90 wraps to west, and 355 rounds up to north.
		assertEquals(List.of(BlockFace.NORTH, BlockFace.NORTH_NORTH_EAST, BlockFace.WEST, BlockFace.NORTH), List.of(
			SignPlacement.toward(0), SignPlacement.toward(30), SignPlacement.toward(-90), SignPlacement.toward(355)));
		// The position is read despite spaces and case. The unknown rotation "askew" is ignored,
		// so the default STRAIGHT stays.
		assertEquals(new SignPlacement(Position.LEFT_CORNER, Rotation.STRAIGHT), SignPlacement.of(new SignPlacement(
			Position.MIDDLE, Rotation.STRAIGHT), Map.of("sign-position", " Left-Corner", "sign-rotation", "askew")));
	}

	@Test
	void snapshotsRoundTripAndRefuseWhatTheyDidNotWrite() throws IOException {
		List<String> palette = new ArrayList<>();
		// 300 names push indices past one byte, and the chosen indices straddle 127/128 and reach
		// 299. The 3 × 1 × 2 box needs six of them.
		for (int i = 0; i < 300; i++) palette.add("minecraft:block_" + i);
		int[] indices = {0, 299, 128, 127, 5, 5};
		Snapshot back = Snapshot.decode(new Snapshot(3, 1, 2, palette, indices).encode());
		assertEquals(List.of(3, 1, 2), List.of(back.width(), back.height(), back.depth()));
		assertEquals(palette, back.palette());
		assertArrayEquals(indices, back.indices());

		ByteArrayOutputStream newer = new ByteArrayOutputStream();
		// A deflated stream holding only a version byte of 2 is enough for decode to refuse it
		// before reading further.
		try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(newer))) {
			out.writeByte(2);
		}
		assertEquals("snapshot version 2 is newer than this xPlots", assertThrows(IOException.class,
			() -> Snapshot.decode(newer.toByteArray())).getMessage());
		byte[] whole = new Snapshot(3, 1, 2, palette, indices).encode();
		// Half of a valid encoding must be refused, not read as a smaller snapshot.
		assertThrows(IOException.class, () -> Snapshot.decode(Arrays.copyOf(whole, whole.length / 2)));
		// encode writes a zero-width snapshot, but decode refuses it.
		assertThrows(IOException.class, () -> Snapshot.decode(new Snapshot(0, 1, 1, List.of(), new int[0]).encode()));
		// An index of 1 into a one-name palette is out of range, so decode refuses it.
		assertThrows(IOException.class, () -> Snapshot.decode(new Snapshot(1, 1, 1, List.of("minecraft:air"),
			new int[] {1}).encode()));
	}

	@Test
	void warningsTimesAndDurations() {
		// Exactly one hour left (3,600,000 ms), or less including overdue, warns at the hour.
		// Anything more, up to exactly a day, warns at the day; beyond a day there is no warning.
		assertEquals(List.of(Lease.WARNED_HOUR, Lease.WARNED_HOUR, Lease.WARNED_DAY, Lease.WARNED_DAY, Lease.WARNED_NONE),
			Arrays.stream(new long[] {-1, 3_600_000, 3_600_001, 86_400_000, 86_400_001}).mapToObj(Lease::warningFor).toList());
		// Under a minute, including negative, shows "<1m". 119,999 ms rounds down to 1m, and
		// 90,061,000 ms (1d 1h 1m 1s) shows only "1d 1h".
		assertEquals(List.of("<1m", "<1m", "1m", "1d 1h"), Arrays.stream(new long[] {-5, 59_999, 119_999, 90_061_000})
			.mapToObj(Info::time).toList());
		// 2w3d is 17 days, or 1,468,800 s. 1.5h is 5,400 s, and " 30M " is trimmed and read in any
		// case.
		assertEquals(List.of(1_468_800L, 5_400L, 1_800L), List.of(Durations.parse("2w3d").toSeconds(),
			Durations.parse("1.5h").toSeconds(), Durations.parse(" 30M ").toSeconds()));
		// Empty text, a number without a unit, a unit without a number, an unknown unit, two
		// decimal points and 5300w are all refused.
		for (String bad : new String[] {"", "30", "m", "5x", "1.2.3m", "5300w"}) {
			assertThrows(IllegalArgumentException.class, () -> Durations.parse(bad), bad);
		}
		// Zero and negative both print 0s, and 59,999 ms truncates to 59s. 173 hours prints only
		// 1w, and 90,061 s prints 1d 1h.
		assertEquals(List.of("0s", "0s", "59s", "1w", "1d 1h"), List.of(Durations.format(Duration.ZERO),
			Durations.format(Duration.ofSeconds(-5)), Durations.format(Duration.ofMillis(59_999)),
			Durations.format(Duration.ofHours(24 * 7 + 5)), Durations.format(Duration.ofSeconds(90_061))));
	}
}
