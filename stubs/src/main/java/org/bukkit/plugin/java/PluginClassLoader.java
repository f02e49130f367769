// Stand-in for the Bukkit API's PluginClassLoader: loads a plug-in jar, its own classes first.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Consumer;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    private static final String FOLIA_MARKER = "io.papermc.paper.threadedregions.RegionizedServer";
    private static final String[] SERVER_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "org.bukkit.", "io.papermc.", "net.minecraft.", "com.mojang.",
        "io.netty.", "org.yaml.snakeyaml.", "net.kyori.", "net.md_5.", "org.sqlite.", "com.mysql.", "org.slf4j.",
        "me.clip.", "dev.lone.", "com.nexomc.", "net.momirealms.", "com.hibiscusmc.", "ru.cysara.ecosmetics."
    };

    private final boolean folia;
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final File jar;
    private final Consumer<String> logSink;
    private JavaPlugin plugin;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    public PluginClassLoader(File jar, ClassLoader parent, boolean folia, Server server, PluginDescriptionFile description,
                             File dataFolder, Consumer<String> logSink) throws IOException {
        super(new URL[]{jar.toURI().toURL()}, parent);
        this.folia = folia;
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.jar = jar;
        this.logSink = logSink;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Hides the Folia marker class when the run is not Folia, which Bukkit's loader does not
        // do.
        if (!folia && name.equals(FOLIA_MARKER)) throw new ClassNotFoundException(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !fromServer(name)) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException ignored) {
                    // not in the jar: the server's class path has it
                }
            }
            // Falls back only to the parent, while Bukkit's loader also looks in other plug-ins'
            // loaders.
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean fromServer(String name) {
        for (String p : SERVER_PACKAGES) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    /** Instantiates the plugin.yml main class; its JavaPlugin constructor picks up this loader's data. */
    public JavaPlugin createPlugin() throws ReflectiveOperationException {
        Class<?> main = Class.forName(description.getMain(), true, this);
        return (JavaPlugin) main.getDeclaredConstructor().newInstance();
    }

    void initialize(JavaPlugin javaPlugin) {
        // Bukkit throws IllegalArgumentException for a second plug-in here, not
        // IllegalStateException.
        if (plugin != null) throw new IllegalStateException("Plug-in already created");
        plugin = javaPlugin;
        javaPlugin.init(server, description, dataFolder, jar, this, logSink);
    }

    public JavaPlugin getPlugin() { return plugin; }
}
