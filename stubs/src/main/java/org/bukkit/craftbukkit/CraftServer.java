// Stand-in for the server's CraftServer: the stand-in host itself. Reads standin.yml, loads the plug-ins
// in plugins/, runs the main thread (20 ticks a second) and the console lines of STANDIN.md.
package org.bukkit.craftbukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.profile.CraftPlayerProfile;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class CraftServer implements Server {
    private static final long TICK_NANOS = 50_000_000L;
    private static final String[][] ITEM_PLUGINS = {{"itemsadder", "ItemsAdder"}, {"nexo", "Nexo"}, {"craftengine", "CraftEngine"}};

    private final File folder;
    private final PrintStream out;
    private final YamlConfiguration standIn;
    private final boolean folia;
    private final String version;
    private final CraftScheduler scheduler;
    private final CraftPluginManager pluginManager;
    private final CraftConsoleSender console = new CraftConsoleSender(this);
    private final Logger logger;
    private final CraftWorld world = new CraftWorld("world");
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, Set<String>> granted = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<String, Object>> permissions = new HashMap<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private final YamlConfiguration userCache;
    private final File userCacheFile;
    private final LinkedBlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final Object tickLock = new Object();
    private Thread mainThread;
    private volatile boolean running;
    private boolean stopped;

    public CraftServer(File serverFolder, PrintStream out) {
        this.folder = serverFolder.getAbsoluteFile();
        this.out = out;
        File standInFile = new File(folder, "standin.yml");
        if (!standInFile.exists()) {
            YamlConfiguration defaults = new YamlConfiguration();
            defaults.set("version", "1.21.11-R0.1-SNAPSHOT");
            defaults.set("folia", false);
            defaults.set("plugins", new ArrayList<>());
            defaults.set("items", new LinkedHashMap<>());
            defaults.set("glyphs", new LinkedHashMap<>());
            defaults.set("cosmetics", new LinkedHashMap<>());
            try {
                defaults.save(standInFile);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + standInFile, e);
            }
        }
        this.standIn = new YamlConfiguration();
        try {
            standIn.load(standInFile);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + standInFile, e);
        }
        this.version = standIn.getString("version", "1.21.11-R0.1-SNAPSHOT");
        this.folia = standIn.getBoolean("folia", false);
        this.scheduler = new CraftScheduler(folia, this::print);
        this.pluginManager = new CraftPluginManager(this, standIn.getStringList("plugins"));
        this.logger = new PrintingLogger("Server", this::print);
        this.userCacheFile = new File(folder, "usercache.yml");
        this.userCache = YamlConfiguration.loadConfiguration(userCacheFile);
        Bukkit.setServer(this);
    }

    // ---- the stand-in's own entry points ----

    public YamlConfiguration getStandInConfig() { return standIn; }

    public CraftScheduler getCraftScheduler() { return scheduler; }

    public CraftWorld getWorld() { return world; }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    public void printInventory(String playerName, String type, String title, Inventory inv) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(playerName).append("] opened ").append(type).append(" \"").append(title).append('"');
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            sb.append('\n').append("  ").append(i).append(": ").append(describe(item));
        }
        print(sb.toString());
    }

    private static String describe(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType().name());
        if (item.getAmount() > 1) sb.append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return sb.toString();
        if (meta.hasDisplayName()) sb.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta.getLore() != null) for (String line : meta.getLore()) sb.append(" | ").append(line);
        List<String> details = new ArrayList<>();
        if (meta.getItemModel() != null) details.add("model=" + meta.getItemModel());
        if (meta.hasCustomModelData()) details.add("cmd=" + meta.getCustomModelData());
        if (meta instanceof SkullMeta skull) {
            PlayerProfile profile = skull.getOwnerProfile();
            if (profile != null && profile.getTextures().getSkin() != null) details.add("skin=" + profile.getTextures().getSkin());
            if (skull.getOwningPlayer() != null && skull.getOwningPlayer().getName() != null) {
                details.add("owner=" + skull.getOwningPlayer().getName());
            }
        }
        if (meta.hasEnchants()) details.add("glow");
        if (!details.isEmpty()) sb.append(" {").append(String.join(", ", details)).append('}');
        return sb.toString();
    }

    public void start() {
        OtherPlugins.reset();
        running = true;
        mainThread = new Thread(this::mainLoop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
        onMain(() -> {
            loadPlugins();
            // Every plug-in is enabled in this one pass, whatever its load setting, while Paper
            // enables STARTUP plug-ins before the worlds load and POSTWORLD ones after.
            for (JavaPlugin p : pluginManager.plugins) pluginManager.enablePlugin(p);
            pluginManager.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
            drain();
        });
        waitTicks(2);
        List<String> installed = standIn.getStringList("plugins");
        for (String[] ip : ITEM_PLUGINS) {
            if (installed.stream().anyMatch(n -> n.equalsIgnoreCase(ip[1]))) {
                onMain(() -> {
                    pluginManager.callEvent(OtherPlugins.loadEvent(ip[0], true));
                    drain();
                });
            }
        }
    }

    public void line(String line) {
        String l = line.replaceAll("[\r\n]+$", "").stripLeading();
        if (l.isBlank() || stopped) return;
        String[] w = l.strip().split("\\s+");
        if (w[0].equals("stop")) {
            stop();
        } else if (w[0].equals("wait") && w.length > 1 && w[1].matches("\\d+")) {
            waitTicks(Long.parseLong(w[1]));
        } else {
            onMain(() -> {
                handle(l, w);
                drain();
            });
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        scheduler.awaitAsyncIdle();
        onMain(() -> {
            drain();
            List<JavaPlugin> list = new ArrayList<>(pluginManager.plugins);
            java.util.Collections.reverse(list);
            for (JavaPlugin p : list) pluginManager.disablePlugin(p);
        });
        scheduler.awaitAsyncIdle();
        running = false;
        try {
            mainThread.join(10_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        scheduler.shutdown();
        for (PluginClassLoader l : loaders) {
            try {
                l.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }

    // ---- main thread ----

    private void mainLoop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (running || !jobs.isEmpty()) {
            long now = System.nanoTime();
            if (now >= next) {
                scheduler.tick();
                synchronized (tickLock) {
                    tickLock.notifyAll();
                }
                next = Math.max(next + TICK_NANOS, now - 10 * TICK_NANOS);
                continue;
            }
            try {
                Runnable job = jobs.poll(next - now, TimeUnit.NANOSECONDS);
                if (job != null) job.run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void onMain(Runnable r) {
        if (Thread.currentThread() == mainThread || mainThread == null || !mainThread.isAlive()) {
            r.run();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        jobs.add(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                print("[Server] SEVERE: " + t);
                print(PrintingLogger.stackTrace(t));
            } finally {
                done.complete(null);
            }
        });
        done.join();
    }

    /** Main thread: runs due main tasks and waits for the async pool until nothing is left to do. */
    private void drain() {
        // A sync task due now, even one with no delay that was scheduled during this command, runs
        // in this loop before the next tick, while Paper runs it on its next tick.
        for (int i = 0; i < 10_000; i++) {
            scheduler.awaitAsyncIdle();
            int ran = scheduler.runDue();
            if (ran == 0 && !scheduler.asyncBusy()) return;
        }
    }

    private void waitTicks(long ticks) {
        long target = scheduler.getCurrentTick() + ticks;
        synchronized (tickLock) {
            while (scheduler.getCurrentTick() < target && running) {
                try {
                    tickLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        onMain(this::drain);
    }

    // ---- plug-ins ----

    private void loadPlugins() {
        File dir = new File(folder, "plugins");
        File[] jars = dir.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in file-name order, and depend and softdepend are not used to order them as
        // Paper does.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                PluginDescriptionFile desc;
                try (JarFile jf = new JarFile(jar)) {
                    ZipEntry entry = jf.getEntry("plugin.yml");
                    if (entry == null) {
                        print("[Server] SEVERE: Could not load '" + jar.getName() + "': no plugin.yml");
                        continue;
                    }
                    try (InputStream in = jf.getInputStream(entry)) {
                        desc = new PluginDescriptionFile(in);
                    }
                }
                PluginClassLoader loader = new PluginClassLoader(jar, CraftServer.class.getClassLoader(), folia, this, desc,
                        new File(dir, desc.getName()), this::print);
                loaders.add(loader);
                JavaPlugin plugin = loader.createPlugin();
                for (String name : desc.getCommands().keySet()) {
                    PluginCommand c = plugin.getCommand(name);
                    // An alias claimed first keeps its label here, even against a later plug-in's
                    // main label, while Bukkit's command map lets a main label take over a label
                    // held only as an alias.
                    commands.putIfAbsent(c.getName().toLowerCase(Locale.ROOT), c);
                    for (String alias : c.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), c);
                }
                permissions.putAll(desc.getPermissionMap());
                pluginManager.plugins.add(plugin);
                plugin.onLoad();
            } catch (Throwable t) {
                print("[Server] SEVERE: Could not load '" + jar.getName() + "'");
                print(PrintingLogger.stackTrace(t));
            }
        }
    }

    // ---- permissions ----

    public boolean hasPermission(CraftPlayer player, String permission) {
        // An op passes every check here, even for a permission that defaults to false or notop,
        // which Bukkit denies an op unless it is granted.
        if (player.isOp()) return true;
        Map<String, Boolean> effective = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : permissions.entrySet()) {
            String def = String.valueOf(e.getValue().getOrDefault("default", "op")).toLowerCase(Locale.ROOT).replace(" ", "");
            boolean has = switch (def) {
                case "true" -> true;
                case "notop", "!op", "!operator", "notoperator" -> true;
                default -> false;
            };
            if (has) grant(effective, e.getKey(), true, new HashSet<>());
        }
        synchronized (granted) {
            for (String p : granted.getOrDefault(player.getName().toLowerCase(Locale.ROOT), Set.of())) {
                grant(effective, p, true, new HashSet<>());
            }
        }
        return effective.getOrDefault(permission.toLowerCase(Locale.ROOT), false);
    }

    private void grant(Map<String, Boolean> effective, String permission, boolean value, Set<String> seen) {
        String key = permission.toLowerCase(Locale.ROOT);
        if (!seen.add(key)) return;
        effective.put(key, value);
        Map<String, Object> declared = null;
        for (Map.Entry<String, Map<String, Object>> e : permissions.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) declared = e.getValue();
        }
        if (declared == null) return;
        Object children = declared.get("children");
        if (children instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> c : map.entrySet()) {
                boolean childValue = !(c.getValue() instanceof Boolean b) || b;
                grant(effective, String.valueOf(c.getKey()), childValue == value, seen);
            }
        } else if (children instanceof List<?> list) {
            for (Object c : list) grant(effective, String.valueOf(c), value, seen);
        }
    }

    // ---- commands ----

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        // Any prefix before a colon is dropped and the plain label looked up, so a wrong prefix
        // still finds the command, and only plug-in commands exist here, so built-in server
        // commands such as help get the unknown-command reply.
        Command cmd = commands.get(label.contains(":") ? label.substring(label.indexOf(':') + 1) : label);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            cmd.execute(sender, parts[0], args);
        } catch (Throwable t) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            print("[Server] SEVERE: Unhandled exception executing '" + commandLine + "'");
            print(PrintingLogger.stackTrace(t));
        }
        return true;
    }

    private List<String> tabComplete(CommandSender sender, String text) {
        String line = text.startsWith("/") ? text.substring(1) : text;
        int space = line.indexOf(' ');
        List<String> result = new ArrayList<>();
        if (space < 0) {
            for (Map.Entry<String, PluginCommand> e : commands.entrySet()) {
                String perm = e.getValue().getPermission();
                if (e.getKey().startsWith(line.toLowerCase(Locale.ROOT)) && (perm == null || perm.isEmpty() || sender.hasPermission(perm))) {
                    result.add(e.getKey());
                }
            }
            result.sort(null);
            return result;
        }
        Command cmd = commands.get(line.substring(0, space).toLowerCase(Locale.ROOT));
        if (cmd == null) return result;
        String[] args = line.substring(space + 1).split(" ", -1);
        List<String> found = cmd.tabComplete(sender, line.substring(0, space), args);
        return found == null ? result : found;
    }

    // ---- console lines ----

    private CraftPlayer online(String name) {
        synchronized (players) {
            CraftPlayer p = players.get(name.toLowerCase(Locale.ROOT));
            if (p == null) print("[Server] No player " + name + " online");
            return p;
        }
    }

    private static String rest(String line, int words) {
        String s = line;
        for (int i = 0; i < words; i++) {
            s = s.stripLeading();
            int sp = s.indexOf(' ');
            s = sp < 0 ? "" : s.substring(sp + 1);
        }
        return s;
    }

    private static ItemStack item(String material) {
        Material m = Material.valueOf(material.toUpperCase(Locale.ROOT));
        return m.isAir() ? null : new ItemStack(m);
    }

    private void handle(String line, String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
            case "quit" -> {
                CraftPlayer p = online(w[1]);
                if (p == null) return;
                p.closeInventory();
                pluginManager.callEvent(new PlayerQuitEvent(p));
                synchronized (players) {
                    players.remove(p.getName().toLowerCase(Locale.ROOT));
                }
                p.setOffline();
                p.getHandle().closeChannel();
            }
            case "perm" -> {
                synchronized (granted) {
                    granted.computeIfAbsent(w[1].toLowerCase(Locale.ROOT), k -> new HashSet<>()).add(w[2]);
                }
            }
            case "as" -> {
                CraftPlayer p = online(w[1]);
                if (p != null) p.performCommand(rest(line, 2));
            }
            case "tab" -> {
                CraftPlayer p = online(w[1]);
                if (p != null) print("[tab] " + String.join(", ", tabComplete(p, rest(line, 2))));
            }
            case "interact" -> {
                CraftPlayer p = online(w[1]);
                CraftPlayer target = online(w[2]);
                if (p == null || target == null) return;
                p.setSneaking(w.length > 3 && w[3].equalsIgnoreCase("sneak"));
                pluginManager.callEvent(new PlayerInteractEntityEvent(p, target, EquipmentSlot.HAND));
            }
            case "equip" -> {
                CraftPlayer p = online(w[1]);
                if (p == null) return;
                PlayerInventory inv = p.getInventory();
                ItemStack it = item(w[3]);
                switch (w[2].toLowerCase(Locale.ROOT)) {
                    case "head" -> inv.setHelmet(it);
                    case "chest" -> inv.setChestplate(it);
                    case "legs" -> inv.setLeggings(it);
                    case "feet" -> inv.setBoots(it);
                    case "hand" -> inv.setItemInMainHand(it);
                    case "offhand" -> inv.setItemInOffHand(it);
                    default -> print("[Server] Unknown equipment slot " + w[2]);
                }
            }
            case "cursor" -> {
                CraftPlayer p = online(w[1]);
                if (p != null) p.setItemOnCursor(item(w[2]));
            }
            case "click" -> {
                CraftPlayer p = online(w[1]);
                if (p != null) p.click(Integer.parseInt(w[2]), w.length > 3 ? w[3] : null);
            }
            case "rename" -> {
                CraftPlayer p = online(w[1]);
                if (p != null) p.getHandle().clientRename(rest(line, 2));
            }
            case "close" -> {
                CraftPlayer p = online(w[1]);
                if (p != null) p.closeInventory();
            }
            case "show" -> {
                CraftPlayer p = online(w[1]);
                if (p == null) return;
                InventoryView view = p.getOpenInventory();
                if (view == null) printInventory(p.getName(), InventoryType.PLAYER.name(), p.getName(), p.getInventory());
                else printInventory(p.getName(), view.getType().name(), view.getTitle(), view.getTopInventory());
            }
            case "event" -> pluginManager.callEvent(OtherPlugins.loadEvent(w[1].toLowerCase(Locale.ROOT), false));
            case "papi" -> {
                String name = w[1];
                Player online = getPlayerExact(name);
                OfflinePlayer target = online != null ? online : getOfflinePlayer(offlineUuid(name));
                print("[papi] " + PlaceholderAPI.setPlaceholders(target, rest(line, 2)));
            }
            default -> dispatchCommand(console, line);
        }
    }

    private void join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            print("[Server] " + name + " is already online");
            return;
        }
        UUID id = offlineUuid(name);
        synchronized (userCache) {
            userCache.set(id.toString(), name);
            try {
                userCache.save(userCacheFile);
            } catch (IOException e) {
                print("[Server] WARNING: cannot save " + userCacheFile + ": " + e);
            }
        }
        CraftPlayer player = new CraftPlayer(this, name, id, op);
        synchronized (players) {
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        // Only PlayerJoinEvent is fired; the pre-login and login events that Paper calls before it
        // are skipped.
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- Server ----

    @Override public String getName() { return folia ? "Folia" : "Paper"; }
    @Override public String getVersion() { return "git-" + getName() + "-standin (MC: " + version.split("-")[0] + ")"; }
    @Override public String getBukkitVersion() { return version; }
    /**
     * This is fixed at false, while Paper reads online-mode from its server settings.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduler; }
    @Override public AsyncScheduler getAsyncScheduler() { return scheduler; }
    @Override public RegionScheduler getRegionScheduler() { return scheduler; }
    @Override public Logger getLogger() { return logger; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // Callers get a snapshot copy taken under the lock, while Paper returns a live
            // unmodifiable view of its player list.
            return List.copyOf(players.values());
        }
    }

    private Player getPlayerExact(String name) {
        synchronized (players) {
            return players.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower) && p.getName().length() - lower.length() < delta) {
                found = p;
                delta = p.getName().length() - lower.length();
            }
        }
        return found;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        String name;
        synchronized (userCache) {
            name = userCache.getString(id.toString());
        }
        return new CraftOfflinePlayer(id, name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 in 9..54, got " + size);
        return new CraftInventory(owner, size, InventoryType.CHEST, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new CraftPlayerProfile(uniqueId, null);
    }
}
