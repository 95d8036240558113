// Stand-in for the Paper server: a tag, the set of materials it names.
package standin;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public final class StandInTag implements Tag<Material> {

    private final NamespacedKey key;
    private final Set<Material> values;

    private StandInTag(NamespacedKey key, Set<Material> values) {
        this.key = key;
        this.values = values;
    }

    /** The tag of every material the test picks. */
    public static Tag<Material> materials(String name, Predicate<Material> test) {
        Set<Material> values = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            if (test.test(material)) {
                values.add(material);
            }
        }
        return new StandInTag(NamespacedKey.minecraft(name), Set.copyOf(values));
    }

    @Override
    public boolean isTagged(Material item) {
        return values.contains(item);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
