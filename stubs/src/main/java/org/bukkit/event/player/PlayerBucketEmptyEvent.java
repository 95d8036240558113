// Stand-in for the Bukkit API: a player emptied a bucket.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {

    public PlayerBucketEmptyEvent(Player who, Block block, Block clicked) {
        super(who, block, clicked);
    }
}
