package co.callavan.xplots.model;

import java.util.Locale;
import java.util.Map;

import org.bukkit.block.BlockFace;

/**
 * How a plot's info sign is placed against the plot's border: <em>where</em> along the edge it goes,
 * and which way it's turned. {@link #place} works out the sign's column, row and facing from those.
 */
public record SignPlacement(Position position, Rotation rotation) {

    /**
     * Where along the border the sign goes.
     */
    public enum Position {

        /**
         * The centre of the border.
         */
        MIDDLE,
        /**
         * The border's left end, as seen by someone reading the sign.
         */
        LEFT_CORNER,
        /**
         * The other end of the border.
         */
        RIGHT_CORNER
    }

    /**
     * How the sign is turned.
     */
    public enum Rotation {

        /**
         * Square to the border.
         */
        STRAIGHT,
        /**
         * Turned an eighth out toward its corner. Corner signs only; a middle one stays straight.
         */
        DIAGONAL
    }

    /**
     * The sixteen sign facings, clockwise from north.
     */
    public static final BlockFace[] FACINGS = {
        BlockFace.NORTH,
        BlockFace.NORTH_NORTH_EAST,
        BlockFace.NORTH_EAST,
        BlockFace.EAST_NORTH_EAST,
        BlockFace.EAST,
        BlockFace.EAST_SOUTH_EAST,
        BlockFace.SOUTH_EAST,
        BlockFace.SOUTH_SOUTH_EAST,
        BlockFace.SOUTH,
        BlockFace.SOUTH_SOUTH_WEST,
        BlockFace.SOUTH_WEST,
        BlockFace.WEST_SOUTH_WEST,
        BlockFace.WEST,
        BlockFace.WEST_NORTH_WEST,
        BlockFace.NORTH_WEST,
        BlockFace.NORTH_NORTH_WEST
    };

    /**
     * The configured placement over {@code defaults}, so each half of the placement can be set on its
     * own; a missing or unreadable value keeps the default.
     *
     * @param defaults the placement to fall back on
     * @param spawn    the settings holding {@code sign-position} and {@code sign-rotation}
     * @return the two halves, over the defaults
     */
    public static SignPlacement of(SignPlacement defaults, Map<String, String> spawn) {
        // Each half falls back on its own, so a bad sign-rotation still keeps a good
        // sign-position.
        Position position = parse(Position.class, spawn.get("sign-position"), defaults.position());
        Rotation rotation = parse(Rotation.class, spawn.get("sign-rotation"), defaults.rotation());
        return new SignPlacement(position, rotation);
    }

    /**
     * One half of the placement, or the fallback when it wasn't set or wasn't read.
     *
     * @param <E>      the enum the key maps to
     * @param type     that enum
     * @param value    the configured name, maybe missing or mistyped
     * @param fallback what to use instead
     * @return the value, or the fallback
     */
    public static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            // Trims, turns hyphens into underscores and uppercases under Locale.ROOT, so "
            // left-corner" and "LEFT_CORNER" both read; this is the inverse of name().
            return Enum.valueOf(type, value.strip().replace('-', '_').toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }

    /**
     * The config name for a value — lowercase, hyphenated.
     *
     * @param value the value
     * @return {@code left-corner}, {@code diagonal}, ...
     */
    public static String name(Enum<?> value) {
        // Round-trips through parse: LEFT_CORNER becomes left-corner, which parse reads back.
        return value.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    /**
     * Where the sign goes, and the way it faces.
     *
     * @param x      the block column
     * @param z      the block row
     * @param facing the way the sign points
     */
    public record Spot(int x, int z, BlockFace facing) {
    }

    /**
     * The sign's placement for one plot: a block on its south or north border, and the way to turn it.
     *
     * @param plot        the plot's box
     * @param facing      the way the sign faces; {@link BlockFace#SOUTH} puts it on the south border,
     *                    anything else on the north one
     * @param signIsSouth whether the sign stands one block outside the border rather than on it
     * @return the placement
     */
    public Spot place(Box plot, BlockFace facing, boolean signIsSouth) {
        // Only SOUTH counts as south; every other facing, east and west included, puts the sign on
        // the north border.
        int south = facing == BlockFace.SOUTH ? 1 : 0;
        // The sign's row: on the border, or one block beyond it.
        int wall = south != 0
                ? (signIsSouth ? plot.maxZ() + 1 : plot.maxZ())
                : (signIsSouth ? plot.minZ() - 1 : plot.minZ());
        // Left as seen by the reader: a south-facing sign is read looking north, so its left is
        // minX; a north-facing one is read looking south, so its left is maxX.
        int left = south != 0 ? plot.minX() : plot.maxX();
        int right = south != 0 ? plot.maxX() : plot.minX();
        int x = switch (position) {
            // Rounds toward minX on an even width: with minX 10, width 5 gives 12 and width 4
            // gives 11.
            case MIDDLE -> plot.minX() + (plot.width() - 1) / 2;
            case LEFT_CORNER -> left;
            case RIGHT_CORNER -> right;
        };

        BlockFace turn = facing;
        // A middle sign stays square even when DIAGONAL is set.
        if (rotation == Rotation.DIAGONAL && position != Position.MIDDLE) {
            // True when the chosen corner is the maxX end, so the diagonal turns out toward that
            // corner.
            boolean east = (position == Position.LEFT_CORNER) != (south != 0);
            turn = south != 0
                    ? (east ? BlockFace.SOUTH_EAST : BlockFace.SOUTH_WEST)
                    : (east ? BlockFace.NORTH_EAST : BlockFace.NORTH_WEST);
        }
        // z is the border row; the sign's height is not decided here.
        return new Spot(x, wall, turn);
    }

    /**
     * The facing an eighth turn clockwise of {@code facing}; south for a face not among the sixteen.
     *
     * @param facing the face to turn
     * @return the turned face
     */
    public static BlockFace turn(BlockFace facing) {
        for (int i = 0; i < FACINGS.length; i++) {
            if (FACINGS[i] == facing) {
                // Two steps of 22.5° make 45°. The modulo wraps the end of the list, so NORTH_WEST
                // turns to NORTH.
                return FACINGS[(i + 2) % FACINGS.length];
            }
        }
        // UP, DOWN and any other face outside the sixteen come back as SOUTH.
        return BlockFace.SOUTH;
    }

    /**
     * The nearest of the sixteen facings to a yaw.
     *
     * @param yaw a yaw in degrees
     * @return the nearest facing
     */
    public static BlockFace toward(float yaw) {
        // Bukkit yaw 0 looks south and grows clockwise, while FACINGS starts at north. The sign
        // therefore faces back at the player: yaw 0 gives NORTH and yaw 30 rounds to 1,
        // NORTH_NORTH_EAST.
        int steps = Math.round(yaw / 22.5F);
        // floorMod keeps negative or over-360 yaws in range: yaw -90 gives -4 steps, which becomes
        // 12, WEST.
        return FACINGS[Math.floorMod(steps, FACINGS.length)];
    }
}
