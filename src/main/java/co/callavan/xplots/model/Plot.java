package co.callavan.xplots.model;

import org.bukkit.block.BlockFace;

/**
 * One lettable box. Plain mutable state.
 *
 * A plot is numbered, not named: plot 26 in a field named "market" has the
 * id "market-26". The sign position is given when the plot is made and can
 * be moved afterwards.
 */
public final class Plot {

    private final Field field;
    private final int number;
    private final Box box;
    private int signX;
    private int signY;
    private int signZ;
    private BlockFace signFacing;
    private Lease lease;
    /**
     * Null means the sign has to be written again.
     */
    private String shown;

    public Plot(Field field, int number, Box box, int signX, int signY, int signZ, BlockFace signFacing) {
        this.field = field;
        this.number = number;
        this.box = box;
        this.signX = signX;
        this.signY = signY;
        this.signZ = signZ;
        this.signFacing = signFacing;
    }

    public Field field() {
        return field;
    }

    public int number() {
        return number;
    }

    /** The field's name and the plot number, joined by a dash. */
    public String id() {
        // Field.PATH has no field, so calling this on it throws. Plots.plot splits ids at the last
        // dash, so field names with dashes still parse.
        return field.name() + "-" + number;
    }

    public Box box() {
        return box;
    }

    public int signX() {
        return signX;
    }

    public int signY() {
        return signY;
    }

    public int signZ() {
        return signZ;
    }

    public BlockFace signFacing() {
        return signFacing;
    }

    /**
     * Changes only this plot. Plots.moveSign wraps it so the sign indexes follow the new position.
     */
    public void moveSign(int x, int y, int z, BlockFace facing) {
        this.signX = x;
        this.signY = y;
        this.signZ = z;
        this.signFacing = facing;
        // Clearing the cache forces the sign at the new spot to be drawn even when its text is
        // unchanged.
        this.shown = null;
    }

    public Lease lease() {
        return lease;
    }

    public void lease(Lease lease) {
        this.lease = lease;
    }

    /**
     * Free means no lease object at all. Expiry is not consulted here.
     */
    public boolean isFree() {
        return lease == null;
    }

    /** What was last written on the sign; cleared when the sign moves. */
    public String shown() {
        return shown;
    }

    public void shown(String render) {
        this.shown = render;
    }

    @Override
    public String toString() {
        return id();
    }
}
