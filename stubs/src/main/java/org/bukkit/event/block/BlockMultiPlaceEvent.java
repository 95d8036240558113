// Stand-in for the Bukkit API: a player places something that fills more than one block (beds, doors).
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {

    private final List<BlockState> states;

    /** @param states the blocks filled, as they were before; the first is the block placed */
    public BlockMultiPlaceEvent(List<BlockState> states, Player player) {
        super(states.get(0).getBlock(), player);
        this.states = List.copyOf(states);
    }

    public List<BlockState> getReplacedBlockStates() {
        return states;
    }
}
