// Stand-in for the Paper server: a sign's state, a copy of its lines and wax written back on update.
package standin;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

/**
 * The sides handed out only set or list their four lines, without the colour and glowing-text
 * control of Paper's sign sides; edits go to a private copy and reach the world only through
 * update.
 */
public final class StandInSign extends StandInTileState implements Sign {

    /** What a sign block keeps: four lines a side, and whether it is waxed. */
    static final class Text {

        final Component[][] lines = new Component[Side.values().length][4];
        boolean waxed;

        Text() {
            for (Component[] side : lines) {
                Arrays.fill(side, Component.empty());
            }
        }

        Text copy() {
            Text copy = new Text();
            for (int side = 0; side < lines.length; side++) {
                copy.lines[side] = lines[side].clone();
            }
            copy.waxed = waxed;
            return copy;
        }
    }

    private final Text text;

    StandInSign(StandInWorld world, int x, int y, int z, BlockData data) {
        super(world, x, y, z, data);
        Text kept = placed() ? world.signText(x, y, z) : null;
        this.text = kept == null ? new Text() : kept.copy();
    }

    @Override
    public SignSide getSide(Side side) {
        Component[] lines = text.lines[side.ordinal()];
        return new SignSide() {
            @Override
            public void line(int index, Component line) {
                lines[index] = line;
            }

            @Override
            public List<Component> lines() {
                return List.of(lines);
            }
        };
    }

    @Override
    public boolean isWaxed() {
        return text.waxed;
    }

    @Override
    public void setWaxed(boolean waxed) {
        text.waxed = waxed;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (!super.update(force, applyPhysics)) {
            return false;
        }
        world.signText(x, y, z, text.copy());
        return true;
    }
}
