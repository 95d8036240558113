// Stand-in for the Bukkit API: a player filled a bucket.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerBucketEvent {

    public PlayerBucketFillEvent(Player who, Block block, Block clicked) {
        super(who, block, clicked);
    }
}
