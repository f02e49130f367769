// Stand-in for the Bukkit API's Location: a place in a world (only its type is used).
package org.bukkit;

public class Location {
}
