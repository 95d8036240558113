package co.callavan.xplots.model;

/**
 * An axis aligned cuboid of blocks, inclusive at both ends, stored with its
 * coordinates already in order rather than as two corners handed in at random.
 * Plots are boxes; a field's area is one box divided into more.
 */
public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    /**
     * Accepts two corners in any order and sorts each axis, so min never exceeds max afterwards.
     * For example, x 5 and 1 give minX 1 and maxX 5. The constructor itself does not sort.
     */
    public static Box of(int a1, int y1, int b1, int a2, int y2, int b2) {
        return new Box(Math.min(a1, a2), Math.min(y1, y2), Math.min(b1, b2), Math.max(a1, a2), Math.max(y1, y2), Math.max(b1, b2));
    }

    public boolean contains(int x, int y, int z) {
        return containsColumn(x, z) && y >= minY && y <= maxY;
    }

    /**
     * Whether a column falls inside, ignoring height.
     */
    public boolean containsColumn(int x, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    /**
     * True when the two boxes overlap on the ground, disregarding height.
     */
    public boolean overlapsColumns(Box other) {
        return minX <= other.maxX && maxX >= other.minX && minZ <= other.maxZ && maxZ >= other.minZ;
    }

    public int width() {
        // Both ends are inclusive, hence the one added. A box with minX 3 and maxX 3 is one block
        // wide.
        return maxX - minX + 1;
    }

    public int height() {
        return maxY - minY + 1;
    }

    public int depth() {
        return maxZ - minZ + 1;
    }

    public long volume() {
        // Widened to long before multiplying so that a large box cannot overflow int.
        return (long) width() * height() * depth();
    }

    /**
     * The footprint as "WxD".
     */
    public String size() {
        return width() + "×" + depth();
    }
}
