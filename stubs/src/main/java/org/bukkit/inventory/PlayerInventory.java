// Stand-in for the Bukkit API's PlayerInventory: 36 storage slots, armour (36-39) and off hand (40).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory, EntityEquipment {
}
