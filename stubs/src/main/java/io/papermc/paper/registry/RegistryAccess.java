// Stand-in for the Paper API: reaches the server's registries. The stand-in server keeps none, so
// asking for the access fails, as it does where the registries can't be reached.
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Registry;

public interface RegistryAccess {

    static RegistryAccess registryAccess() {
        throw new UnsupportedOperationException("the stand-in server keeps no registries");
    }

    <T extends Keyed> Registry<T> getRegistry(RegistryKey<T> key);
}
