// Stand-in (stubs/): a plain server that hosts the plug-in as a Minecraft server would; not part of the plug-in.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Sync tasks run in tick() on the main thread; async tasks on a pool of daemon threads. */
public final class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(run -> {
        Thread thread = new Thread(run, "StandIn-Async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1 and repeats; Bukkit's scheduler turns 0 into 1 but runs a
        // negative period once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // The handle is never in tasks, so its cancel does nothing; Bukkit's cancel keeps an async
        // task from starting if it has not yet.
        Task handle = new Task(plugin, task, 0, -1);
        async.execute(() -> run(handle));
        return handle;
    }

    /** One server tick: every due task runs; repeating ones are put off by their period. */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.nextTick <= currentTick) {
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
                run(task);
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    private static void run(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable thrown) {
            Bukkit.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " threw " + thrown, thrown);
        }
    }
}
