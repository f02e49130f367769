// Stand-in for the Bukkit API's YamlConfiguration over SnakeYAML (block style, unicode kept).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfigurationOptions options() { return options; }

    void setCopyDefaults(boolean value) { copyDefaults = value; }

    private static Yaml yaml() {
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        d.setIndent(2);
        d.setAllowUnicode(true);
        d.setWidth(4096);
        // Unlike Bukkit, the code point limit is not raised, so SnakeYAML's default limit on input
        // size stands.
        LoaderOptions l = new LoaderOptions();
        l.setMaxAliasesForCollections(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(l), new org.yaml.snakeyaml.representer.Representer(d), d, l);
    }

    @Override
    public String saveToString() {
        StringBuilder sb = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) sb.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            sb.append('\n');
        }
        Map<String, Object> values = toMap();
        if (!values.isEmpty()) sb.append(yaml().dump(values));
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) throws IOException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (YAMLException e) {
            throw new IOException("Invalid YAML: " + e.getMessage(), e);
        }
        if (loaded != null && !(loaded instanceof Map)) throw new IOException("Top level is not a map");
        for (String key : new ArrayList<>(map.keySet())) map.remove(key);
        if (loaded != null) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) loaded).entrySet()) {
                set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException e) {
            // Errors go to standard error here, not to the Bukkit logger as in Bukkit.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
