// Stand-in for the Bukkit API: particle kinds, with the dust's colour and size.
package org.bukkit;

public enum Particle {
    DUST;

    public static final class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
