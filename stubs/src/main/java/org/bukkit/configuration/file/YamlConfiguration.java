// Stand-in for the Bukkit API: a flat YAML file of keys and values, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps loaded values and defaults as flat maps: each path is matched as one whole key, so a
 * dotted path into a nested section, which Bukkit resolves, gives null or the default here.
 */
public class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** The file's keys and values; empty when it is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Map<String, Object> read = new Yaml().load(reader);
                if (read != null) {
                    config.values.putAll(read);
                }
            } catch (IOException | RuntimeException exception) {
                Bukkit.getLogger().severe("Cannot load " + file + ": " + exception);
            }
        }
        return config;
    }

    public boolean isSet(String path) {
        return values.containsKey(path);
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path) {
        Object value = values.getOrDefault(path, defaults.get(path));
        return value == null ? null : value.toString();
    }

    /** Writes the header as comments and the values, with the defaults not set when copyDefaults is on. */
    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            defaults.forEach(values::putIfAbsent);
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            options.header().lines().forEach(line -> text.append("# ").append(line).append('\n'));
        }
        text.append(new Yaml(dump).dump(values));
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
