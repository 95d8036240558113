// Stand-in for the Bukkit API: a player clicked, maybe on a block, maybe with an item.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final BlockFace clickedFace;
    private final EquipmentSlot hand;
    private Result useBlock;
    private Result useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock,
                               BlockFace clickedFace, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.clickedFace = clickedFace;
        this.hand = hand;
        useBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction() {
        return action;
    }

    /** The item in the hand, null when the hand is empty. */
    public ItemStack getItem() {
        return item;
    }

    public boolean hasItem() {
        return item != null;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public BlockFace getBlockFace() {
        return clickedFace;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useInteractedBlock() {
        return useBlock;
    }

    public void setUseInteractedBlock(Result use) {
        useBlock = use;
    }

    public Result useItemInHand() {
        return useItem;
    }

    public void setUseItemInHand(Result use) {
        useItem = use;
    }

    /** Cancelled when the block's use is denied. */
    @Override
    public boolean isCancelled() {
        return useBlock == Result.DENY;
    }

    /** Denies both the block and the item; lifting it turns denials back to the default. */
    @Override
    public void setCancelled(boolean cancel) {
        setUseInteractedBlock(cancel ? Result.DENY : useBlock == Result.DENY ? Result.DEFAULT : useBlock);
        setUseItemInHand(cancel ? Result.DENY : useItem == Result.DENY ? Result.DEFAULT : useItem);
    }
}
