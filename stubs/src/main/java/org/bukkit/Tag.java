// Stand-in for the Bukkit API: named groups of materials.
package org.bukkit;

import standin.StandInTag;

public interface Tag<T extends Keyed> extends Keyed {

    Tag<Material> STANDING_SIGNS = StandInTag.materials("standing_signs",
            m -> m.name().endsWith("_SIGN") && !m.name().contains("WALL") && !m.name().contains("HANGING"));
    Tag<Material> WALL_SIGNS = StandInTag.materials("wall_signs",
            m -> m.name().endsWith("_WALL_SIGN") && !m.name().contains("HANGING"));
    Tag<Material> SIGNS = StandInTag.materials("signs", m -> STANDING_SIGNS.isTagged(m) || WALL_SIGNS.isTagged(m));
    Tag<Material> ALL_SIGNS = StandInTag.materials("all_signs", m -> m.name().endsWith("_SIGN"));
    Tag<Material> ITEMS_HOES = StandInTag.materials("hoes", m -> m.name().endsWith("_HOE"));
    Tag<Material> ITEMS_AXES = StandInTag.materials("axes", m -> m.name().endsWith("_AXE"));
    Tag<Material> ITEMS_SHOVELS = StandInTag.materials("shovels", m -> m.name().endsWith("_SHOVEL"));
    /**
     * Chest boats and the chest raft are left out here, though the game's boats tag also holds the
     * chest_boats tag.
     */
    Tag<Material> ITEMS_BOATS = StandInTag.materials("boats",
            m -> m.name().endsWith("_BOAT") && !m.name().endsWith("_CHEST_BOAT") || m == Material.BAMBOO_RAFT);
    Tag<Material> ITEMS_CHEST_BOATS = StandInTag.materials("chest_boats",
            m -> m.name().endsWith("_CHEST_BOAT") || m == Material.BAMBOO_CHEST_RAFT);

    boolean isTagged(T item);
}
