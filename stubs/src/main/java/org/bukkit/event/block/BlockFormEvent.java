// Stand-in for the Bukkit API: a block forms by itself (snow, ice, concrete).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFormEvent extends BlockGrowEvent {

    public BlockFormEvent(Block block) {
        super(block);
    }
}
