// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    public void loadFromString(String contents) {
        map.clear();
        // A document whose root is not a mapping leaves the configuration empty here, whereas
        // Bukkit throws InvalidConfigurationException.
        if (new Yaml().load(contents) instanceof Map<?, ?> values) {
            values.forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    @Override
    public String saveToString() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header() == null ? "" : ("# " + options.header().replace("\n", "\n# ") + "\n");
        return header + (map.isEmpty() ? "" : new Yaml(dumper).dump(toMap()));
    }

    /** A missing or unreadable file gives an empty configuration; a read error is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException exception) {
                Bukkit.getLogger().severe("Cannot load " + file + ": " + exception.getMessage());
            }
        }
        return config;
    }
}
