package co.callavan.xplots.model;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Places players are sent to: a field's warp, kept as text, and the spot in front of a plot's sign.
 */
public final class Places {

    private Places() {
    }

    /**
     * A location as a field keeps its warp: "x y z yaw pitch". The world isn't written, since the
     * field keeps its own.
     */
    public static String encode(Location location) {
        return location.getX() + " " + location.getY() + " " + location.getZ() + " "
                + location.getYaw() + " " + location.getPitch();
    }

    /**
     * A warp back in the field's world, or null when there is none or it doesn't read.
     */
    public static Location decode(World world, String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.strip().split("\\s+");
        if (parts.length != 5) {
            return null;
        }
        try {
            return new Location(world, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]), Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
        } catch (NumberFormatException notANumber) {
            return null;
        }
    }

    /**
     * Where to stand in front of a plot's sign, looking at it: the block the sign faces, on the
     * sign's level. A sign turned to face into its plot would put that spot inside, so the spot moves
     * on along the same line until it's out of the plot.
     */
    public static Location front(World world, Plot plot) {
        // Sixteenths of a turn clockwise from north, as the sign faces; a face that isn't one of
        // the sixteen counts as south, as SignPlacement.turn does.
        int step = 8;
        for (int i = 0; i < SignPlacement.FACINGS.length; i++) {
            if (SignPlacement.FACINGS[i] == plot.signFacing()) {
                step = i;
            }
        }
        double angle = Math.toRadians(step * 22.5);
        // North is -z and east is +x.
        double dx = Math.sin(angle);
        double dz = -Math.cos(angle);

        int x;
        int z;
        int distance = 0;
        do {
            distance++;
            x = plot.signX() + (int) Math.round(distance * dx);
            z = plot.signZ() + (int) Math.round(distance * dz);
        } while (plot.box().containsColumn(x, z));

        // Bukkit's yaw 0 looks south (+z) and 90 west (-x).
        float yaw = (float) Math.toDegrees(Math.atan2(x - plot.signX(), plot.signZ() - z));
        return new Location(world, x + 0.5, plot.signY(), z + 0.5, yaw, 0);
    }
}
