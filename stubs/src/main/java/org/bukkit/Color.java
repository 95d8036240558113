// Stand-in for the Bukkit API: a colour of red, green and blue.
package org.bukkit;

public final class Color {

    public static final Color WHITE = fromRGB(0xFFFFFF);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + Integer.toHexString(rgb));
        }
        return new Color(rgb);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color color && color.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        // This gives #RRGGBB; Bukkit's Color writes text beginning Color:[ instead.
        return String.format("#%06X", rgb);
    }
}
