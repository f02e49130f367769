// Stand-in for the Bukkit API's PluginDescriptionFile: the parsed plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> permissions = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        Map<String, Object> map = loaded instanceof Map ? (Map<String, Object>) loaded : Map.of();
        // A missing name or main becomes the string "null" here, where Bukkit's constructor throws
        // InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        // A missing version gives an empty string, though Bukkit requires a version and throws
        // without one.
        version = String.valueOf(map.getOrDefault("version", ""));
        copy(map.get("commands"), commands);
        copy(map.get("permissions"), permissions);
    }

    @SuppressWarnings("unchecked")
    private static void copy(Object from, Map<String, Map<String, Object>> to) {
        if (!(from instanceof Map)) return;
        for (Map.Entry<Object, Object> e : ((Map<Object, Object>) from).entrySet()) {
            to.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : Map.of());
        }
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** plugin.yml `permissions`: name -> {default, children}. */
    public Map<String, Map<String, Object>> getPermissionMap() { return permissions; }
}
