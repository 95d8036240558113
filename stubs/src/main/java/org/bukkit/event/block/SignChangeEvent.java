// Stand-in for the Bukkit API: a player writes on a sign.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's, carries no sign lines or side.
 */
public class SignChangeEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private boolean cancelled;

    public SignChangeEvent(Block sign, Player player) {
        super(sign);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
