// Stand-in for Bukkit's Plugin, not the real interface: what the plugin manager, the scheduler and
// the services hand around. The plugins call its members on JavaPlugin itself.
package org.bukkit.plugin;

public interface Plugin {
}
