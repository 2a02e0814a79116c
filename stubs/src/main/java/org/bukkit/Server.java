// Stand-in for the Bukkit Server, not the real one: the stand-in server's worlds, players, plugins,
// tasks and services, with the members that the plugins call. standin.StandInServer drives it.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    protected final Map<String, Player> players = new LinkedHashMap<>();

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        // A live view; Bukkit's cannot be changed through it.
        return players.values();
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** The world of that name, made when it is first named. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        // Every player counts as a receiver; no permission is checked.
        return players.size();
    }

    public void print(String line) {
        out.println(line);
    }

    /** A logger whose records are printed as the server's output, with the name in front. */
    public Logger logger(String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }
        };
    }
}
