// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.PrintingLogger;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private PluginClassLoader classLoader;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    public JavaPlugin() {
        if (!(getClass().getClassLoader() instanceof PluginClassLoader loader)) {
            throw new IllegalStateException("JavaPlugin requires " + PluginClassLoader.class.getName());
        }
        loader.initialize(this);
    }

    final void init(Server server, PluginDescriptionFile description, File dataFolder, File file, PluginClassLoader loader,
                    Consumer<String> logSink) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = loader;
        this.logger = new PrintingLogger(description.getName(), logSink);
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            Object a = e.getValue().get("aliases");
            List<String> aliases = new ArrayList<>();
            if (a instanceof List<?> list) for (Object o : list) aliases.add(String.valueOf(o));
            else if (a != null) aliases.add(String.valueOf(a));
            Object perm = e.getValue().get("permission");
            commands.put(e.getKey().toLowerCase(), new PluginCommand(e.getKey(), aliases, perm == null ? null : perm.toString(), this));
        }
    }

    public void onLoad() {}

    public void onEnable() {}

    public void onDisable() {}

    /** Called by the server: flips the state and runs onEnable/onDisable. */
    public final void setEnabled(boolean value) {
        if (enabled == value) return;
        enabled = value;
        if (value) onEnable();
        else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return description.getName(); }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }
    @Override public final Server getServer() { return server; }

    protected final File getFile() { return file; }

    protected final ClassLoader getClassLoader() { return classLoader; }

    public FileConfiguration getConfig() {
        // Unlike Bukkit, which also sets the jar's config.yml as the defaults, this reads only the
        // data-folder file.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    /**
     * Looks only in the commands built from this plug-in's description, where Bukkit asks the
     * server's command map and also accepts the name with the plug-in name and a colon in front.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        if (c != null) return c;
        for (PluginCommand cmd : commands.values()) {
            for (String alias : cmd.getAliases()) if (alias.equalsIgnoreCase(name)) return cmd;
        }
        return null;
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            // Bukkit opens the resource with URL caching turned off, while this stub opens the URL
            // as it is.
            URL url = classLoader.findResource(filename.replace('\\', '/'));
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + file);
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    @Override
    public String toString() { return description.getName() + " v" + description.getVersion(); }
}
