// Stand-in for the Bukkit API: what a plugin's plugin.yml says.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile implements PluginMeta {

    private final String name;
    private final String main;
    private final String version;
    private final List<String> softDepend;

    public PluginDescriptionFile(String name, String version, String main) {
        this(name, version, main, List.of());
    }

    private PluginDescriptionFile(String name, String version, String main, List<String> softDepend) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.softDepend = softDepend;
    }

    /** Reads plugin.yml. */
    public PluginDescriptionFile(InputStream stream) {
        this(new Yaml().<Map<String, Object>>load(stream));
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<String, Object> yaml) {
        // A missing key becomes the text "null" here, where Bukkit's constructor throws
        // InvalidDescriptionException.
        this(String.valueOf(yaml.get("name")), String.valueOf(yaml.get("version")), String.valueOf(yaml.get("main")),
                (List<String>) yaml.getOrDefault("softdepend", List.of()));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }
}
