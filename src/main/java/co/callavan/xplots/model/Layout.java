package co.callavan.xplots.model;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockFace;

/**
 * Where every plot in a field lives, worked out from nothing but the working
 * area, the size of a plot and the width of the path between plots. Pure
 * integer arithmetic: a plot is found from a coordinate in constant time.
 *
 * Plot N is the Nth slot counting along the first row, then the next. The
 * plots are centred in whatever room is left rather than crowded into one
 * corner.
 */
public record Layout(Box area, int sizeX, int sizeZ, int path, int originX, int originZ, int cols, int rows) {

    /**
     * Where one plot's sign should stand: the box it fronts, the block the
     * sign fills, and the face it reads out from.
     */
    public record Spot(int number, Box box, int signX, int signY, int signZ, BlockFace facing) {}

    public static Layout of(Box area, int sizeX, int sizeZ, int path) {
        // Every plot but the last is followed by a path, so adding one path to the width counts
        // whole plots. With width 50, size 10 and path 3, (50+3)/13 gives 4 columns.
        int cols = (area.width() + path) / (sizeX + path);
        int rows = (area.depth() + path) / (sizeZ + path);
        // Null when not even one plot fits across or along.
        if (cols < 1 || rows < 1) return null;
        int usedX = cols * (sizeX + path) - path;
        int usedZ = rows * (sizeZ + path) - path;
        // Half the spare room goes on the low side, and an odd block goes to the high side. Above,
        // 4*13-3 = 49 blocks are used, 1 is spare, and the origin stays at minX.
        return new Layout(area, sizeX, sizeZ, path, area.minX() + (area.width() - usedX) / 2, area.minZ() + (area.depth() - usedZ) / 2, cols, rows);
    }

    public int count() {
        return cols * rows;
    }

    /** 0 when the block stands between plots or outside the grid entirely. */
    public int numberAt(int x, int z) {
        int dx = x - originX, dz = z - originZ;
        // Division rounds toward zero, so without this check a small negative offset would land in
        // column 0.
        if (dx < 0 || dz < 0) return 0;
        int col = dx / (sizeX + path);
        int row = dz / (sizeZ + path);
        if (col >= cols || row >= rows) return 0;
        // A remainder at or past the plot size falls on the path strip after the plot.
        if (dx % (sizeX + path) >= sizeX || dz % (sizeZ + path) >= sizeZ) return 0;
        // Numbering runs row by row from 1, the same order spots() uses.
        return row * cols + col + 1;
    }

    /**
     * Every plot's sign spot. Even rows front south, except the last row of
     * a grid with more than one row; the other rows front north. Every sign
     * stands one block above the area's floor, capped at its top.
     */
    public List<Spot> spots(SignPlacement placement) {
        var spots = new ArrayList<Spot>(count());
        boolean gap = path >= 2;
        for (int row = 0; row < rows; row++) {
            // With three rows, row 0 fronts south and rows 1 and 2 front north. A single row
            // fronts south.
            boolean back = row % 2 == 0 && (row + 1 < rows || row == 0);
            for (int col = 0; col < cols; col++) {
                int x0 = originX + col * (sizeX + path);
                int z0 = originZ + row * (sizeZ + path);
                var box = new Box(x0, area.minY(), z0, x0 + sizeX - 1, area.maxY(), z0 + sizeZ - 1);
                var gate = placement.place(box, back ? BlockFace.SOUTH : BlockFace.NORTH, gap);
                // One block above the floor, but never above the area's top when the area is only
                // one block high.
                int signY = Math.min(area.minY() + 1, area.maxY());
                spots.add(new Spot(row * cols + col + 1, box, gate.x(), signY, gate.z(), gate.facing()));
            }
        }
        return spots;
    }
}
