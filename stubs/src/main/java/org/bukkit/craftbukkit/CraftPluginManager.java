// Stand-in for the server's plug-in manager: @EventHandler dispatch by priority, enabled plug-ins.
package org.bukkit.craftbukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

final class CraftPluginManager implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventHandler info) {}

    private final CraftServer server;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<String> standInPlugins;

    CraftPluginManager(CraftServer server, List<String> standInPlugins) {
        this.server = server;
        this.standInPlugins = standInPlugins;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // A disabled plug-in gets IllegalStateException here, where Bukkit throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1) continue;
            Class<?> type = m.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(type)) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, type, info));
        }
    }

    @Override
    public void callEvent(Event event) {
        // Nothing checks which thread calls this, unlike Bukkit, which throws when a synchronous
        // event is called off the main thread.
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) if (h.type.isInstance(event)) matching.add(h);
        matching.sort(Comparator.comparingInt(h -> h.info.priority().ordinal()));
        for (Handler h : matching) {
            if (!h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.print("[Server] SEVERE: Could not pass event " + event.getEventName() + " to " + h.plugin);
                server.print(PrintingLogger.stackTrace(e.getCause()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        for (JavaPlugin p : plugins) if (p.getName().equalsIgnoreCase(name) && p.isEnabled()) return true;
        // Names in standInPlugins count as enabled even when no such plug-in was loaded, which
        // Bukkit never reports.
        for (String s : standInPlugins) if (s.equalsIgnoreCase(name)) return true;
        return false;
    }

    void enablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin);
        try {
            // No PluginEnableEvent is fired here, and disablePlugin fires no PluginDisableEvent,
            // though Bukkit's plug-in loader calls both.
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.print("[Server] SEVERE: Error occurred while enabling " + plugin + " (Is it up to date?)");
            server.print(PrintingLogger.stackTrace(t));
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin jp) || !jp.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin);
        try {
            jp.setEnabled(false);
        } catch (Throwable t) {
            server.print("[Server] SEVERE: Error occurred while disabling " + plugin);
            server.print(PrintingLogger.stackTrace(t));
        }
        server.getCraftScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }
}
