// Stand-in for the Bukkit API: a block spreads from another (fire, grass, mushrooms).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockSpreadEvent extends BlockFormEvent {

    private final Block source;

    public BlockSpreadEvent(Block block, Block source) {
        super(block);
        this.source = source;
    }

    public Block getSource() {
        return source;
    }
}
