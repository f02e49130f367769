// Stand-in for the Bukkit API's YamlConfigurationOptions: copy-defaults and header.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;
    private String header;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        config.setCopyDefaults(value);
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    /**
     * Package-private here; Bukkit's header() getter is public.
     */
    String header() { return header; }
}
