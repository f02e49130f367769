// Stand-in for the Bukkit API's MemorySection: nested sections in insertion order, with defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final MemorySection parent;
    private final String name;
    private final String fullPath;
    private MemorySection defaults;
    protected boolean copyDefaults;

    protected MemorySection() {
        this.root = this;
        this.parent = null;
        this.name = "";
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.parent = parent;
        this.name = name;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    private String childPath(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    private Object raw(String path) {
        if (path.isEmpty()) return this;
        String[] parts = path.split("\\.");
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            if (!(o instanceof MemorySection)) return null;
            s = (MemorySection) o;
        }
        return s.map.get(parts[parts.length - 1]);
    }

    private Object defaultValue(String path) {
        MemorySection d = root.defaults;
        return d == null ? null : d.raw(childPath(path));
    }

    /**
     * Keys from the defaults are never added, even with copyDefaults on; Bukkit's MemorySection
     * adds them when copyDefaults is set.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                for (String k : child.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public boolean isSet(String path) { return root.copyDefaults ? get(path) != null : raw(path) != null; }

    @Override
    public Object get(String path) {
        Object v = raw(path);
        return v != null ? v : defaultValue(path);
    }

    @Override
    public Object get(String path, Object def) {
        Object v = raw(path);
        return v != null ? v : def;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        if (value instanceof MemorySection section) value = section.toMap();
        String[] parts = path.split("\\.");
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            if (!(o instanceof MemorySection)) {
                if (value == null) return;
                MemorySection child = new MemorySection(s, parts[i]);
                s.map.put(parts[i], child);
                o = child;
            }
            s = (MemorySection) o;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            s.map.remove(key);
        } else if (value instanceof Map) {
            // A Map value becomes a nested section at once, whereas Bukkit's set stores the Map as
            // it is, so getConfigurationSection on that path gives null there until the file is
            // reloaded.
            MemorySection child = new MemorySection(s, key);
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                child.set(String.valueOf(e.getKey()), e.getValue());
            }
            s.map.put(key, child);
        } else {
            s.map.put(key, value);
        }
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root.defaults == null) root.defaults = new MemorySection();
        root.defaults.set(childPath(path), value);
    }

    @Override
    public String getString(String path) {
        Object v = get(path);
        return v != null ? v.toString() : null;
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    /**
     * Numeric strings count here, so "5" gives 5, whereas Bukkit's getInt returns the default for
     * any value that is not a Number.
     */
    private static Integer toInt(Object v) {
        if (v instanceof Number n) return n.intValue();
        if (v instanceof String s) {
            try {
                return Integer.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getInt(String path) {
        Integer i = toInt(get(path));
        return i != null ? i : 0;
    }

    @Override
    public int getInt(String path, int def) {
        Integer i = toInt(get(path, def));
        return i != null ? i : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section, this returns that defaults section itself, so
        // writes to it change the defaults; Bukkit instead creates a new section at this path.
        Object v = get(path);
        return v instanceof ConfigurationSection c ? c : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return (ConfigurationSection) raw(path);
    }

    @Override
    public String getName() { return name; }

    /** Plain nested maps (defaults merged in when copyDefaults is on), for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof MemorySection m ? m.toMap() : e.getValue());
        }
        if (root == this && copyDefaults && defaults != null) merge(out, defaults.toMap());
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> defs) {
        for (Map.Entry<String, Object> e : defs.entrySet()) {
            Object have = into.get(e.getKey());
            if (have == null) into.put(e.getKey(), e.getValue());
            else if (have instanceof Map && e.getValue() instanceof Map) merge((Map<String, Object>) have, (Map<String, Object>) e.getValue());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
