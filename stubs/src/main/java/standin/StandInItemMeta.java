// Stand-in for the Paper server: item meta kept in fields; a player head's meta also holds a profile.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInItemMeta implements ItemMeta, PersistentDataContainer {

    private Component name;
    private List<Component> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean hideTooltip;
    private Boolean glint;
    private Integer model;
    private Map<NamespacedKey, Object> data = new HashMap<>();

    /** Fresh meta for an item of this material. */
    public static ItemMeta of(Material type) {
        return type == Material.PLAYER_HEAD ? new Skull() : new StandInItemMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return name != null;
    }

    @Override
    public Component displayName() {
        return name;
    }

    @Override
    public void displayName(Component name) {
        this.name = name;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public boolean isHideTooltip() {
        return hideTooltip;
    }

    @Override
    public void setHideTooltip(boolean hide) {
        hideTooltip = hide;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean glint) {
        this.glint = glint;
    }

    @Override
    public boolean hasCustomModelData() {
        return model != null;
    }

    @Override
    public int getCustomModelData() {
        // Gives 0 when none is set, where Paper throws IllegalStateException.
        return model == null ? 0 : model;
    }

    @Override
    public void setCustomModelData(Integer data) {
        model = data;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return this;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The value is kept as given, null included, with no conversion to the type's primitive
        // form; Paper rejects a null value.
        data.put(key, value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(data.get(key));
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore();
            copy.flags = EnumSet.copyOf(flags);
            copy.data = new HashMap<>(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    List<Object> fields() {
        return Arrays.asList(name, lore, flags, hideTooltip, glint, model, data);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInItemMeta meta && meta.getClass() == getClass() && meta.fields().equals(fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    /** A player head's meta. */
    static final class Skull extends StandInItemMeta implements SkullMeta {

        private PlayerProfile profile;

        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        List<Object> fields() {
            List<Object> fields = new ArrayList<>(super.fields());
            fields.add(profile);
            return fields;
        }
    }
}
