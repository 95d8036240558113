// Stand-in for the Bukkit API: an item's name, lore, flags, model data and stored data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    /** Null when none is set. */
    Component displayName();

    void displayName(Component name);

    /** Null when none is set. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    void addItemFlags(ItemFlag... flags);

    boolean isHideTooltip();

    void setHideTooltip(boolean hide);

    void setEnchantmentGlintOverride(Boolean glint);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
