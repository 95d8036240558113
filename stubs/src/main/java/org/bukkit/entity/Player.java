// Stand-in for the Bukkit API: a player online.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;

/**
 * Declares a small part of Bukkit's Player.
 */
public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    boolean isSneaking();

    boolean canSee(Player other);

    PlayerProfile getPlayerProfile();

    /** Shows particles to this player only. */
    <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                           double offsetX, double offsetY, double offsetZ, double extra, T data);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count,
                           double offsetX, double offsetY, double offsetZ, T data);
}
