// Stand-in for Bukkit's PluginCommand, not the real class: a command that a plugin's plugin.yml
// declares, run by the plugin itself until another executor is set.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(JavaPlugin plugin) {
        this.executor = plugin;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        // Null is kept here; Bukkit falls back to the owning plugin.
        this.executor = executor;
    }
}
