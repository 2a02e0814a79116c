// Stand-in for Bukkit's PluginManager, not the real interface: the loaded plugins, enabling and
// disabling them, and the event handlers they register.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final JavaPlugin plugin;
        final Listener listener;
        final Method method;

        Registration(JavaPlugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
    }

    public Collection<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(JavaPlugin plugin) {
        setEnabled(plugin, true);
    }

    /** Calls onDisable and drops the plugin's event handlers and tasks. */
    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.isEnabled()) {
            setEnabled(javaPlugin, false);
            registrations.removeIf(registration -> registration.plugin == plugin);
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }

    /** Logs the change and makes it; an exception from onEnable or onDisable is logged. */
    private void setEnabled(JavaPlugin plugin, boolean enabled) {
        String name = plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion();
        plugin.getLogger().info((enabled ? "Enabling " : "Disabling ") + name);
        try {
            plugin.setEnabled(enabled);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + name, t);
        }
    }

    /** Takes each @EventHandler method with one event parameter; any other signature is logged as invalid. */
    public void registerEvents(Listener listener, Plugin plugin) {
        JavaPlugin owner = (JavaPlugin) plugin;
        // This stub throws IllegalStateException where Bukkit throws IllegalPluginAccessException.
        if (!owner.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        // Only public methods are found here; Bukkit also takes the listener class's own
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getAnnotation(EventHandler.class) == null) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 1 && Event.class.isAssignableFrom(parameters[0])) {
                registrations.add(new Registration(owner, listener, method));
            } else {
                owner.getLogger().severe("Plugin " + owner.getDescription().getName()
                        + " has registered an invalid EventHandler method signature \"" + method + "\"");
            }
        }
    }

    /** Passes the event to each handler that takes it; an exception is logged and the next goes on. */
    public void callEvent(Event event) {
        // Handlers run in the order they were registered, with no priorities or ignoreCancelled as
        // Bukkit has.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                registration.method.invoke(registration.listener, event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                registration.plugin.getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + registration.plugin.getDescription().getName(), cause);
            }
        }
    }
}
