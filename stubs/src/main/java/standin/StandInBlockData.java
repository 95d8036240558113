// Stand-in for the Paper server: block data, a material and the properties it has, read from and
// written as text like minecraft:oak_sign[rotation=8].
package standin;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;

public class StandInBlockData implements BlockData {

    /** The sixteen rotations, 0 facing south and each next one a sixteenth turn clockwise. */
    static final List<BlockFace> ROTATIONS = List.of(
            BlockFace.SOUTH, BlockFace.SOUTH_SOUTH_WEST, BlockFace.SOUTH_WEST, BlockFace.WEST_SOUTH_WEST,
            BlockFace.WEST, BlockFace.WEST_NORTH_WEST, BlockFace.NORTH_WEST, BlockFace.NORTH_NORTH_WEST,
            BlockFace.NORTH, BlockFace.NORTH_NORTH_EAST, BlockFace.NORTH_EAST, BlockFace.EAST_NORTH_EAST,
            BlockFace.EAST, BlockFace.EAST_SOUTH_EAST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_SOUTH_EAST);
    private static final Set<BlockFace> SIDES = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
            BlockFace.WEST);
    private static final Set<BlockFace> ALL_SIX = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
            BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);

    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    /** The material's default data. */
    public static BlockData of(Material material) {
        if (!material.isBlock()) {
            throw new IllegalArgumentException(material + " isn't a block");
        }
        String name = material.name();
        if (Tag.STANDING_SIGNS.isTagged(material) || material == Material.PLAYER_HEAD
                || name.endsWith("_HANGING_SIGN") && !name.endsWith("_WALL_HANGING_SIGN")) {
            return new Turned(material);
        }
        if (name.endsWith("_WALL_SIGN") || name.endsWith("_WALL_HANGING_SIGN") || material == Material.CHEST
                || material == Material.TRAPPED_CHEST || material == Material.FURNACE || material == Material.LECTERN
                || material == Material.WALL_TORCH || material == Material.PLAYER_WALL_HEAD) {
            return new Facing(material, SIDES);
        }
        if (material == Material.DISPENSER || material == Material.DROPPER || material == Material.PISTON
                || material == Material.STICKY_PISTON || material == Material.BARREL) {
            return new Facing(material, ALL_SIX);
        }
        // Any other block gets no properties here, so its text is the bare key, where on Paper
        // many blocks, such as stairs, slabs and doors, have properties.
        return new StandInBlockData(material);
    }

    /**
     * Reads block data written as [namespace:]name[property=value,...]; properties left out keep
     * their defaults.
     *
     * @throws IllegalArgumentException for an unknown block, property or value
     */
    public static BlockData parse(String text) {
        String name = text.trim();
        String properties = "";
        int open = name.indexOf('[');
        if (open >= 0) {
            if (!name.endsWith("]")) {
                throw new IllegalArgumentException("Could not parse data: " + text);
            }
            properties = name.substring(open + 1, name.length() - 1);
            name = name.substring(0, open);
        }
        int colon = name.indexOf(':');
        if (colon >= 0) {
            if (!name.substring(0, colon).equals(NamespacedKey.MINECRAFT)) {
                throw new IllegalArgumentException("Could not parse data: " + text);
            }
            name = name.substring(colon + 1);
        }
        Material material = null;
        for (Material candidate : Material.values()) {
            if (candidate.getKey().getKey().equals(name)) {
                material = candidate;
            }
        }
        if (material == null || !material.isBlock()) {
            throw new IllegalArgumentException("Could not parse data: " + text);
        }
        StandInBlockData data = (StandInBlockData) of(material);
        if (!properties.isBlank()) {
            for (String property : properties.split(",")) {
                String[] pair = property.split("=", 2);
                if (pair.length != 2 || !data.set(pair[0].trim(), pair[1].trim())) {
                    throw new IllegalArgumentException("Could not parse data: " + text);
                }
            }
        }
        return data;
    }

    /** Sets a property from text; false for one this block doesn't have or a value it can't take. */
    boolean set(String property, String value) {
        // False for every property here, so parse rejects any property on a plain block, even one
        // Paper accepts for it.
        return false;
    }

    /** The properties as text, "" for none. */
    String properties() {
        return "";
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        String properties = properties();
        return material.getKey() + (properties.isEmpty() ? "" : "[" + properties + "]");
    }

    @Override
    public BlockState createBlockState() {
        return StandInBlockState.of(null, 0, 0, 0, this);
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlockData data && data.getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /** Turned to one of sixteen rotations: standing signs, hanging signs under a ceiling, heads. */
    static final class Turned extends StandInBlockData implements Rotatable {

        private int rotation;

        Turned(Material material) {
            super(material);
        }

        @Override
        public void setRotation(BlockFace rotation) {
            if (!ROTATIONS.contains(rotation)) {
                throw new IllegalArgumentException("Illegal rotation " + rotation);
            }
            this.rotation = ROTATIONS.indexOf(rotation);
        }

        @Override
        boolean set(String property, String value) {
            if (!property.equals("rotation") || !value.matches("\\d{1,2}") || Integer.parseInt(value) > 15) {
                return false;
            }
            rotation = Integer.parseInt(value);
            return true;
        }

        @Override
        String properties() {
            // Only rotation is written, where Paper's signs also carry waterlogged, and its
            // hanging signs attached too, so text compared with Paper's differs.
            return "rotation=" + rotation;
        }
    }

    /** Facing one way: wall signs, chests and the like to the sides; dispensers and pistons up and down too. */
    static final class Facing extends StandInBlockData implements Directional {

        private final Set<BlockFace> faces;
        private BlockFace facing = BlockFace.NORTH;

        Facing(Material material, Set<BlockFace> faces) {
            super(material);
            this.faces = faces;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            if (!faces.contains(facing)) {
                throw new IllegalArgumentException("Invalid face " + facing + " for " + getMaterial());
            }
            this.facing = facing;
        }

        @Override
        boolean set(String property, String value) {
            for (BlockFace face : faces) {
                if (property.equals("facing") && face.name().toLowerCase(Locale.ROOT).equals(value)) {
                    facing = face;
                    return true;
                }
            }
            return false;
        }

        @Override
        String properties() {
            // Only facing is written, where Paper adds more, such as type and waterlogged for
            // chests or lit for furnaces.
            return "facing=" + facing.name().toLowerCase(Locale.ROOT);
        }
    }
}
