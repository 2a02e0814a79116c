// Stand-in for Bukkit's YamlConfiguration, not the real class: loads a configuration from YAML
// through snakeyaml; a missing file gives an empty one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return loadConfiguration(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    /** Reads the reader to its end and closes it. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        try (Reader input = reader) {
            // Invalid YAML throws here; Bukkit logs it and returns an empty configuration.
            Map<String, Object> values = new Yaml().load(input);
            return new YamlConfiguration(values == null ? new LinkedHashMap<>() : values);
        } catch (IOException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }
}
