// The stand-in server, not a Minecraft server: a console program that loads this project's plugins
// (jars or class folders) against the stand-in Bukkit API, enables them and plays the lines it
// reads: players join, move, hold items, type commands and chat, dragons spawn and are slain, time
// passes. With --vault it also has a plugin named Vault and an in-memory economy. See README.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityCreatePortalEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer extends Server {
    private final File root;
    private final Map<String, Double> balances = new HashMap<>();
    private final CommandSender console = message -> print("[to console] " + message);

    /** Makes the main world, loads the plugins, each with its data folder plugins/<name>/ under root, and enables them. */
    public StandInServer(File root, PrintStream out, boolean vault, File... plugins) {
        super(out);
        this.root = root;
        world("world");
        if (vault) {
            JavaPlugin plugin = new JavaPlugin() {
            };
            plugin.init(this, new PluginDescriptionFile("Vault", "1.0", "none"), new File(root, "plugins/Vault"), null);
            getPluginManager().addPlugin(plugin);
            getServicesManager().register(Economy.class, (name, amount) -> {
                if (amount < 0) {
                    return new EconomyResponse(false);
                }
                balances.merge(name, amount, Double::sum);
                return new EconomyResponse(true);
            });
        }
        for (File plugin : plugins) {
            load(plugin);
        }
        for (JavaPlugin plugin : getPluginManager().getPlugins()) {
            getPluginManager().enablePlugin(plugin);
        }
    }

    private void load(File file) {
        try {
            // The plugin's own classes come from its jar first, so each server has fresh static fields.
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> loaded = findLoadedClass(name);
                        try {
                            return loaded != null ? loaded : findClass(name);
                        } catch (ClassNotFoundException e) {
                            return super.loadClass(name, resolve);
                        }
                    }
                }
            };
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                throw new IllegalArgumentException("it has no plugin.yml");
            }
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
            getPluginManager().addPlugin(plugin);
        } catch (Exception e) {
            logger("Server").log(Level.SEVERE, "Could not load " + file, e);
        }
    }

    /** Plays one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
            case "":
                break;
            case "join":
                List<String> permissions = Arrays.asList(words).subList(2, words.length);
                players.put(words[1], new Player(words[1], new Location(world("world"), 0, 64, 0, 0, 0),
                        permissions.contains("op"), permissions));
                print(words[1] + " joined the game");
                break;
            case "tp":
                player(words[1]).teleport(location(words));
                break;
            case "hold":
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()));
                if (words.length > 3) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(rest(words, 3));
                    item.setItemMeta(meta);
                }
                player(words[1]).setItemInHand(item);
                break;
            case "as":
                dispatch(player(words[1]), rest(words, 2));
                break;
            case "chat":
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player(words[1]), rest(words, 2));
                getPluginManager().callEvent(chat);
                // The format gets the typed player name here, where Bukkit passes the player's
                // display name.
                print(String.format(chat.getFormat(), words[1], chat.getMessage()));
                break;
            case "spawn":
                world(words[1]).spawnEntity(location(words), EntityType.ENDER_DRAGON);
                break;
            case "slay":
                slay(player(words[1]));
                break;
            case "wait":
                getScheduler().tick(Long.parseLong(words[1]) * 20);
                break;
            case "show":
                show(player(words[1]));
                break;
            case "entities":
                entities(world(words[1]));
                break;
            case "stop":
                for (JavaPlugin plugin : getPluginManager().getPlugins()) {
                    getPluginManager().disablePlugin(plugin);
                }
                print("Server stopped");
                return false;
            default:
                if (!words[0].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                dispatch(console, line.trim());
            }
        } catch (RuntimeException e) {
            print("Could not play '" + line + "': " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    /** The location that the last four words name: world, x, y, z. */
    private Location location(String[] words) {
        return new Location(world(words[words.length - 4]), Double.parseDouble(words[words.length - 3]),
                Double.parseDouble(words[words.length - 2]), Double.parseDouble(words[words.length - 1]), 0, 0);
    }

    private static String rest(String[] words, int from) {
        return String.join(" ", Arrays.copyOfRange(words, from, words.length));
    }

    /** Runs a command line for the sender through the plugin that declares the command. */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase();
        // The first loaded plugin that declares the label runs it; aliases and the plugin:command
        // form that Bukkit accepts are not looked up here.
        for (JavaPlugin plugin : getPluginManager().getPlugins()) {
            PluginCommand command = plugin.getCommand(label);
            if (command == null) {
                continue;
            }
            String name = plugin.getDescription().getName();
            if (!plugin.isEnabled()) {
                sender.sendMessage("Cannot execute command '" + label + "' in plugin " + name + ": the plugin is disabled");
                return;
            }
            try {
                // The executor's false result is ignored here; Bukkit then sends the usage message
                // that plugin.yml gives for the command.
                command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + name, t);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return;
        }
        sender.sendMessage("Unknown command: " + label);
    }

    /** The player kills each ender dragon in the player's world; each death is followed by its portal event. */
    private void slay(Player player) {
        for (Entity entity : player.getWorld().getEntitiesByClasses(EnderDragon.class)) {
            LivingEntity dragon = (LivingEntity) entity;
            dragon.die(player);
            EntityCreatePortalEvent portal = new EntityCreatePortalEvent(dragon);
            getPluginManager().callEvent(portal);
            print("[portal] " + (portal.isCancelled() ? "cancelled" : "created") + " in " + dragon.getWorld().getName());
        }
    }

    private void show(Player player) {
        String tag = "[show " + player.getName() + "] ";
        for (ItemStack item : player.getInventory().getContents()) {
            String line = tag + item.getType() + ":" + item.getDurability();
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                line += " name=" + meta.getDisplayName() + " lore=" + meta.getLore();
                if (meta instanceof SkullMeta) {
                    line += " owner=" + ((SkullMeta) meta).getOwner();
                }
            }
            print(line);
        }
        print(tag + "experience=" + player.getTotalExperience() + " balance=" + balances.getOrDefault(player.getName(), 0.0));
    }

    private void entities(World world) {
        for (Entity entity : world.getEntities()) {
            String line = "[entities " + world.getName() + "] " + entity.getClass().getSimpleName();
            if (entity instanceof LivingEntity) {
                LivingEntity living = (LivingEntity) entity;
                line += " name=" + living.getCustomName() + " health=" + living.getHealth() + "/" + living.getMaxHealth();
            }
            print(line);
        }
    }

    /** java -jar stubs-1.0-server.jar [--vault] plugin.jar ...: plays the lines of standard input. */
    public static void main(String[] args) throws IOException {
        List<File> plugins = new ArrayList<>();
        for (String arg : args) {
            if (!arg.equals("--vault")) {
                plugins.add(new File(arg));
            }
        }
        StandInServer server = new StandInServer(new File("."), System.out, Arrays.asList(args).contains("--vault"),
                plugins.toArray(new File[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.run(line)) {
                return;
            }
        }
        server.run("stop");
    }
}
