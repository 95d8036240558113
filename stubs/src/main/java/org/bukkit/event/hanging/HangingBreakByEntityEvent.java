// Stand-in for the Bukkit API: an entity (a player, an arrow) takes an item frame or painting off.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;

public class HangingBreakByEntityEvent extends HangingBreakEvent {

    private final Entity remover;

    public HangingBreakByEntityEvent(Hanging hanging, Entity remover) {
        super(hanging, RemoveCause.ENTITY);
        this.remover = remover;
    }

    /** Who took it off, or null. */
    public Entity getRemover() {
        return remover;
    }
}
