// Stand-in for Mojang authlib's PropertyMap: the multimap of a GameProfile's properties.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String key, Property value) {
        return properties.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
