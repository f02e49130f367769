// Stand-in for the server's CraftPlayer: the Bukkit side of a connected player (inventory, open view,
// cursor, clicks, Folia entity scheduler) over the ServerPlayer handle.
package org.bukkit.craftbukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class CraftPlayer implements Player {
    private static final int MAX_STACK = 64;
    private final CraftServer server;
    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final CraftInventoryPlayer inventory;
    private final ServerPlayer handle;
    private ItemStack cursor;
    private InventoryView openView;
    private boolean sneaking;
    private volatile boolean online = true;

    public CraftPlayer(CraftServer server, String name, UUID uniqueId, boolean op) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.op = op;
        this.inventory = new CraftInventoryPlayer(this);
        this.handle = new ServerPlayer(this);
    }

    public ServerPlayer getHandle() { return handle; }

    /** The player left: later calls treat it as offline. */
    public void setOffline() { online = false; }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isOp() { return op; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    /**
     * Always false in this stub, whatever metadata was set, unlike Bukkit, which looks the key up
     * in the entity's metadata store.
     */
    @Override public boolean hasMetadata(String key) { return false; }
    @Override public World getWorld() { return server.getWorld(); }
    /**
     * The message goes to the server's console output with a "[Name] " prefix instead of being
     * sent to the player's client.
     */
    @Override public void sendMessage(String message) { server.print("[" + name + "] " + message); }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public EntityEquipment getEquipment() { return inventory; }
    /**
     * Gives null when no view is open, unlike Bukkit, where the player always has a view, their
     * own inventory's crafting view.
     */
    @Override public InventoryView getOpenInventory() { return openView; }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public EntityScheduler getScheduler() {
        CraftPlayer self = this;
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return server.getCraftScheduler().entityTask(self, plugin, task, retired, 0);
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return server.getCraftScheduler().entityTask(self, plugin, task, retired, Math.max(1, delayTicks));
            }
        };
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (inv == null || !online) return null;
        closeOpenView();
        InventoryView view;
        String title = inv instanceof CraftInventory c && c.getTitle() != null ? c.getTitle() : inv.getType().name();
        if (inv instanceof CraftInventoryAnvil anvil) {
            view = anvil.getMenu().getBukkitView();
        } else {
            view = new CraftInventoryView(this, inv, inventory, title);
        }
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        if (inv instanceof CraftInventoryAnvil anvil) {
            handle.containerMenu = anvil.getMenu();
        } else {
            server.printInventory(name, inv.getType().name(), title, inv);
        }
        return view;
    }

    @Override
    public void closeInventory() { closeOpenView(); }

    private void closeOpenView() {
        InventoryView old = openView;
        if (old == null) return;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(old));
        if (old.getTopInventory() instanceof CraftInventoryAnvil) handle.doCloseContainer();
    }

    /** `click NAME SLOT [shift/double]` on the open view. */
    public void click(int rawSlot, String mode) {
        if (!(openView instanceof CraftInventoryView view)) {
            server.print("[Server] " + name + " has no open inventory");
            return;
        }
        Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null) {
            server.print("[Server] slot " + rawSlot + " is outside the view");
            return;
        }
        int slot = view.convertSlot(rawSlot);
        boolean shift = "shift".equalsIgnoreCase(mode);
        boolean doubleClick = "double".equalsIgnoreCase(mode);
        ItemStack current = clicked.getItem(slot);
        // Simpler than vanilla clicks: a similar stack on the cursor is swapped rather than
        // merged. Shift-click moves the whole stack into the first empty slot of the other
        // inventory and never tops up partial stacks.
        InventoryAction action;
        if (doubleClick) action = InventoryAction.COLLECT_TO_CURSOR;
        else if (shift) action = current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        else if (current == null) action = cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL;
        else action = cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR;

        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, action, shift);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || openView != view) return;

        current = clicked.getItem(slot);
        switch (action) {
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                ItemStack held = cursor;
                cursor = current;
                clicked.setItem(slot, held);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                int free = other.firstEmpty();
                if (current != null && free >= 0) {
                    other.setItem(free, current);
                    clicked.setItem(slot, null);
                }
            }
            case COLLECT_TO_CURSOR -> collectToCursor(view);
            default -> { }
        }
    }

    private void collectToCursor(CraftInventoryView view) {
        if (cursor == null) return;
        for (Inventory inv : new Inventory[]{view.getTopInventory(), view.getBottomInventory()}) {
            int limit = inv == view.getBottomInventory() ? 36 : inv.getSize();
            // The cursor is capped at 64 for every item, unlike vanilla, which uses each item's
            // own maximum stack size (16 for ender pearls, for example).
            for (int i = 0; i < limit && cursor.getAmount() < MAX_STACK; i++) {
                ItemStack item = inv.getItem(i);
                if (item == null || !item.isSimilar(cursor)) continue;
                int take = Math.min(item.getAmount(), MAX_STACK - cursor.getAmount());
                cursor.setAmount(cursor.getAmount() + take);
                if (take == item.getAmount()) inv.setItem(i, null);
                else item.setAmount(item.getAmount() - take);
            }
        }
    }

    @Override
    public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
