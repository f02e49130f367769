// Stand-in for CraftEngine's Key: a namespace:value id (namespace minecraft when none is given).
package net.momirealms.craftengine.core.util;

public record Key(String namespace, String value) {
    public static Key of(String namespace, String value) {
        return new Key(namespace, value);
    }

    public static Key of(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Key("minecraft", id) : new Key(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + value;
    }
}
