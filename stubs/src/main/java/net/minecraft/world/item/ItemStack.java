// Stand-in for the server's ItemStack: wraps a copy of a Bukkit item; EMPTY stands for no item.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final org.bukkit.inventory.ItemStack bukkit;
    private int popTime;

    public ItemStack(org.bukkit.inventory.ItemStack bukkit) {
        this.bukkit = bukkit == null ? null : bukkit.clone();
    }

    public boolean isEmpty() {
        return bukkit == null || bukkit.getType().isAir() || bukkit.getAmount() <= 0;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(bukkit);
        copy.popTime = popTime;
        return copy;
    }

    /** A copy of the wrapped Bukkit item, or null when empty. */
    public org.bukkit.inventory.ItemStack bukkitCopy() {
        return isEmpty() ? null : bukkit.clone();
    }

    public int getPopTime() {
        return popTime;
    }

    public void setPopTime(int popTime) {
        this.popTime = popTime;
    }
}
