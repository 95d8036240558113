// Stand-in for the Bukkit API: a player took the book from a lectern.
package org.bukkit.event.player;

import org.bukkit.block.Lectern;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTakeLecternBookEvent extends PlayerEvent implements Cancellable {

    private final Lectern lectern;
    private boolean cancelled;

    /**
     * Unlike Bukkit's event, this stub has no getBook for the lectern's book.
     */
    public PlayerTakeLecternBookEvent(Player who, Lectern lectern) {
        super(who);
        this.lectern = lectern;
    }

    public Lectern getLectern() {
        return lectern;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
