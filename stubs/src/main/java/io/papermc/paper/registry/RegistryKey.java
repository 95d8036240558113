// Stand-in for the Paper API: names one of the server's registries.
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Sound;

public interface RegistryKey<T extends Keyed> {

    RegistryKey<Sound> SOUND_EVENT = new RegistryKey<>() {
    };
}
