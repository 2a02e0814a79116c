// Stand-in for Bukkit's PluginDescriptionFile, not the real class: a plugin's name, version, main
// class and commands, as read from its plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name, version, main;
    private Set<String> commands = Collections.emptySet();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /**
     * A missing name, version or main becomes the text "null" here; Bukkit rejects such a
     * plugin.yml with an InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) {
        this(new Yaml().<Map<String, Object>>load(stream));
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<String, Object> yml) {
        this(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        if (yml.get("commands") instanceof Map) {
            commands = ((Map<String, Object>) yml.get("commands")).keySet();
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
