// Stand-in for Bukkit's BukkitScheduler, not the real interface: delayed tasks that run when the
// stand-in server lets ticks pass, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int lastId;

    private static class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long due;
        final int id;

        Task(Plugin plugin, Runnable runnable, long due, int id) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.id = id;
        }
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        // A disabled plugin may schedule here; Bukkit throws IllegalPluginAccessException.
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), ++lastId));
        return lastId;
    }

    public void cancelTask(int id) {
        tasks.removeIf(task -> task.id == id);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Lets the ticks pass one by one, running each task in the tick it falls due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due > currentTick || !tasks.remove(task)) {
                    continue;
                }
                try {
                    task.runnable.run();
                } catch (Throwable t) {
                    ((JavaPlugin) task.plugin).getLogger().log(Level.WARNING, "A scheduled task threw an exception", t);
                }
            }
        }
    }
}
