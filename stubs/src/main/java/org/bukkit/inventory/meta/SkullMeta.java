// Stand-in for the Bukkit API: the meta of a player head, whose face is a profile.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    void setPlayerProfile(PlayerProfile profile);
}
