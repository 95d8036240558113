// Stand-in for the Bukkit API: a player took or swapped an armour stand's item.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {

    public PlayerArmorStandManipulateEvent(Player who, ArmorStand clicked) {
        super(who, clicked);
    }

    @Override
    public ArmorStand getRightClicked() {
        return (ArmorStand) clicked;
    }
}
