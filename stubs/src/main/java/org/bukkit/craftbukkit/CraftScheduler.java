// Stand-in for the server's schedulers: Bukkit's and Folia's global/region/async ones over one main
// thread (ticked by CraftServer) and an async thread pool.
package org.bukkit.craftbukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class CraftScheduler implements BukkitScheduler, GlobalRegionScheduler, AsyncScheduler, RegionScheduler {
    private final boolean folia;
    private final Consumer<String> log;
    private final List<Task> pending = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService pool;
    private final Object asyncLock = new Object();
    private int asyncInFlight;
    private volatile long currentTick;

    public final class Task implements BukkitTask, ScheduledTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Consumer<ScheduledTask> body;
        private final boolean async;
        private final long period;
        private final CraftPlayer entity;
        private final Runnable retired;
        private long next;
        private volatile boolean cancelled;

        Task(Plugin plugin, Consumer<ScheduledTask> body, boolean async, long delay, long period, CraftPlayer entity, Runnable retired) {
            this.plugin = plugin;
            this.body = body;
            this.async = async;
            this.period = period;
            this.entity = entity;
            this.retired = retired;
            this.next = currentTick + Math.max(0, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwningPlugin() { return plugin; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }

        private void runBody() {
            try {
                if (entity != null && !entity.isOnline()) {
                    cancelled = true;
                    if (retired != null) retired.run();
                } else {
                    body.accept(this);
                }
            } catch (Throwable t) {
                log.accept("[Server] WARNING: Task #" + id + " for " + plugin.getName() + " generated an exception");
                log.accept(PrintingLogger.stackTrace(t));
            }
        }
    }

    public CraftScheduler(boolean folia, Consumer<String> log) {
        this.folia = folia;
        this.log = log;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public long getCurrentTick() { return currentTick; }

    private Task add(Task task) {
        // A disabled plug-in gets IllegalStateException here and in async, where Bukkit throws
        // IllegalPluginAccessException.
        if (!task.plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        synchronized (pending) {
            pending.add(task);
        }
        return task;
    }

    private void submitAsync(Task task) {
        synchronized (asyncLock) {
            asyncInFlight++;
        }
        pool.execute(() -> {
            try {
                if (!task.cancelled) task.runBody();
                if (task.period > 0 && !task.cancelled) {
                    task.next = currentTick + task.period;
                    synchronized (pending) {
                        pending.add(task);
                    }
                }
            } finally {
                synchronized (asyncLock) {
                    asyncInFlight--;
                    asyncLock.notifyAll();
                }
            }
        });
    }

    private Task async(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period) {
        Task task = new Task(plugin, body, true, delay, period, null, null);
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        // An async task with no delay goes to the pool at once, while Bukkit starts async tasks
        // from its next tick.
        if (delay <= 0) submitAsync(task);
        else add(task);
        return task;
    }

    /** Main thread: advances one tick and runs what became due. */
    void tick() {
        currentTick++;
        runDue();
    }

    /** Main thread: runs the sync tasks due by now and hands due async ones to the pool; returns how many ran. */
    int runDue() {
        List<Task> due = new ArrayList<>();
        synchronized (pending) {
            for (Iterator<Task> it = pending.iterator(); it.hasNext(); ) {
                Task t = it.next();
                if (t.cancelled) it.remove();
                else if (t.next <= currentTick) {
                    it.remove();
                    due.add(t);
                }
            }
        }
        int ran = 0;
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.async) {
                submitAsync(t);
                continue;
            }
            t.runBody();
            ran++;
            if (t.period > 0 && !t.cancelled) {
                t.next = currentTick + t.period;
                synchronized (pending) {
                    pending.add(t);
                }
            }
        }
        return ran;
    }

    public boolean asyncBusy() {
        synchronized (asyncLock) {
            return asyncInFlight > 0;
        }
    }

    public void awaitAsyncIdle() {
        synchronized (asyncLock) {
            while (asyncInFlight > 0) {
                try {
                    asyncLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        synchronized (pending) {
            pending.removeIf(t -> {
                if (t.plugin == plugin) t.cancelled = true;
                return t.cancelled;
            });
        }
    }

    public void shutdown() {
        synchronized (pending) {
            pending.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Consumer<ScheduledTask> of(Runnable r) {
        return t -> r.run();
    }

    private void bukkitAllowed() {
        if (folia) throw new UnsupportedOperationException("Folia does not support the Bukkit scheduler; use the region schedulers");
    }

    // Bukkit scheduler

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        bukkitAllowed();
        // A period of 0 runs the task only once here, but Bukkit turns a period of 0 into 1 and
        // repeats every tick; its runTask passes -1 to avoid that.
        return add(new Task(plugin, of(task), false, delay, period, null, null));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return runTaskTimerAsynchronously(plugin, task, 0, 0); }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return runTaskTimerAsynchronously(plugin, task, delay, 0); }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        bukkitAllowed();
        return async(plugin, of(task), delay, period);
    }

    // Folia global region scheduler

    @Override
    public void execute(Plugin plugin, Runnable run) { add(new Task(plugin, of(run), false, 0, 0, null, null)); }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        if (delayTicks < 1) throw new IllegalArgumentException("Delay ticks may not be <= 0");
        return add(new Task(plugin, task, false, delayTicks, 0, null, null));
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks < 1 || periodTicks < 1) throw new IllegalArgumentException("Delay and period ticks may not be <= 0");
        return add(new Task(plugin, task, false, initialDelayTicks, periodTicks, null, null));
    }

    // Folia region scheduler

    @Override
    public void execute(Plugin plugin, Location location, Runnable run) { execute(plugin, run); }

    // Folia async scheduler (wall-clock times rounded up to ticks)

    private static long ticks(long time, TimeUnit unit) {
        long ms = unit.toMillis(time);
        // Folia times these tasks by wall clock, but here they land on 50 ms ticks; for example,
        // 120 ms gives (120 + 49) / 50 = 3 ticks, which is 150 ms.
        return (ms + 49) / 50;
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return async(plugin, task, 0, 0); }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return async(plugin, task, ticks(delay, unit), 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        return async(plugin, task, ticks(initialDelay, unit), Math.max(1, ticks(period, unit)));
    }

    // Folia entity scheduler (CraftPlayer.getScheduler)

    public ScheduledTask entityTask(CraftPlayer entity, Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
        if (!entity.isOnline()) return null;
        // Entity tasks go into the same pending list and run on the one main thread, not on a
        // region thread of their own as on Folia.
        return add(new Task(plugin, task, false, delay, 0, entity, retired));
    }
}
