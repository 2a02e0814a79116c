/*
 * Runs one ender dragon in one configured world: it respawns the dragon at a saved spot after a
 * countdown, sets its name and health, rewards the player who kills it, and tags past slayers in
 * chat. The plugin config holds the shared state. The Location section gives the spawn point and
 * world, Settings.alive and Settings.timeleft carry the countdown across restarts, and
 * Settings.slayers keeps the slayer list. A dragon death or /dragon kill resets the static timer
 * from respawntime and restarts respawnTime. That chain ends in createCreature, and spawnDragon
 * then applies the name and health.
 */
package me.neo.dragon;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityCreatePortalEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Dragon extends JavaPlugin implements Listener {
    /**
     * Filled from Settings by load(), with & colour codes already turned into section-sign codes.
     */
    public String prefix, head, dragonname;
    public int health;
    public String color1, color2;
    /**
     * Seconds left before the next respawn. respawnTime counts it down, and onDisable saves it to
     * Settings.timeleft.
     */
    public static int timer;
    /**
     * Synchronized because onPlayerChat reads it on the async chat thread while onEntityDeath
     * changes it on the main thread.
     */
    List<String> slayers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by setupEconomy and used by onEntityDeath to pay the killer.
     */
    public static Economy econ = null;
    /**
     * Scheduler id of the countdown pass still waiting, kept so respawnTime can cancel it before
     * scheduling another.
     */
    private int countdown;

    public void onEnable() {
        getConfig().options().copyDefaults();
        saveDefaultConfig();
        getCommand("dragon").setExecutor(this);
        load();
        slayers.addAll(getConfig().getStringList("Settings.slayers"));
        // When the dragon is dead, the countdown resumes. A nonzero timeleft is a countdown cut
        // short by shutdown (timeleft 45 resumes at 45 seconds); otherwise the full respawntime is
        // used.
        if (getConfig().getString("Settings.alive").equals("false")) {
            if (getConfig().getInt("Settings.timeleft") != 0) {
                timer = getConfig().getInt("Settings.timeleft");
                respawnTime();
            } else {
                timer = getConfig().getInt("Settings.respawntime");
                respawnTime();
            }
        }
        // Without an economy provider the plugin disables itself before registering listeners, so
        // no spawn, death, portal or chat handling takes place.
        if (!setupEconomy() ) {
            getLogger().severe(String.format("[%s] - Dragon plugin couldnt update due to no vault!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    /**
     * Returns true only when Vault is loaded and some plugin has registered an Economy provider.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
    // Counts the timer down once per second until the dragon respawns
    public void respawnTime() {
        // Each pass waits 20 ticks (one second at the normal 20 ticks per second), lowers the
        // timer by one and schedules the next pass until it reaches zero. Every call cancels the
        // pass still waiting, so a reset timer never runs two chains at once.
        Bukkit.getScheduler().cancelTask(countdown);
        countdown = Bukkit.getScheduler().scheduleSyncDelayedTask(this,
                new Runnable() {
                    public void run() {
                        timer--;
                        if (timer <= 0) {
                            createCreature();
                        } else {
                            respawnTime();
                        }
                    }
                }, 20L);
    }

    /**
     * Marks the dragon alive and saves before spawning, so a restart after this point does not
     * start another countdown.
     */
    private void createCreature() {
        getConfig().set("Settings.alive", "true");
        saveConfig();
        sendConfigBroadcast("respawned", dragonname);
        // Rebuilds the Location from the map that setspawn stored; getValues(false) reads only the
        // section's direct keys.
        Location location = Location.deserialize(getConfig().getConfigurationSection("Location").getValues(false)) ;
        // Spawning fires CreatureSpawnEvent, which spawnDragon uses to apply the configured name
        // and health.
        Bukkit.getWorld(getConfig().getString("Location.world")).spawnEntity(location, EntityType.ENDER_DRAGON);
    }

    @EventHandler
    public void spawnDragon(CreatureSpawnEvent e){
        // Applies to every ender dragon that spawns in the configured world, not only the ones
        // createCreature spawns.
        if (e.getEntity().getLocation().getWorld().getName().equals(getConfig().getString("Location.world"))) {
            if (e.getEntity() instanceof EnderDragon) {
                LivingEntity ender = e.getEntity();
                ender.setCustomName(dragonname);
                // Max health is set first because Bukkit rejects a health value above the current
                // maximum.
                ender.setMaxHealth(health);
                ender.setHealth(health);
            }
        } else {
            return;
        }
    }

    public void load() {
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
        // Ensures exactly one separating space after the prefix, so "&6[Dragon]" becomes
        // "§6[Dragon] " and messages do not run into it.
        prefix = (prefix.endsWith(" ")) ? prefix : prefix + " ";
        color1 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.color1"));
        color2 = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.color2"));
        dragonname = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.name"));
        // Called on enable and by /dragon reload; message patterns are not cached here and are
        // read from the config each time one is sent.
        health = getConfig().getInt("Settings.health");
    }

    /**
     * The placeholders fill {0}, {1} and so on in the pattern. Colour codes are translated after
     * formatting, so & codes inside placeholder values are converted too.
     */
    private void sendConfigMessage(CommandSender p, String variable, String... placeholders) {
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + variable));
        String message = format.format(placeholders);
        p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
    }
    /**
     * The Double is wrapped as the single {0} argument, and MessageFormat formats it with the
     * default locale's number format, so 100.0 shows as "100".
     */
    private void sendConfigintMessage(CommandSender p, String variable, Double placeholders) {
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + variable));
        String message = format.format(new Object[] {placeholders});
        p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
    }
    /**
     * The pattern is taken from Settings plus variable and filled with placeholders.
     */
    private void sendConfigBroadcast(String variable, String... placeholders) {
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + variable));
        String message = format.format(placeholders);
        getServer().broadcastMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
    }
    /**
     * Help lines are sent without the prefix, one chat line per list entry.
     */
    private void help(Player p) {
        List<String> rules = getConfig().getStringList("Settings.help");
        for (String s : rules) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
    }



    @Override
    public void onDisable(){
        // Saves the remaining seconds. This is zero while the dragon is alive, which onEnable
        // reads as "use the full respawntime".
        getConfig().set("Settings.timeleft", timer);
        saveConfig();
    }
    /**
     * Console senders only get the console message. Every branch returns true, so Bukkit never
     * prints the usage text, and an unknown subcommand falls through to help.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sendConfigMessage(sender, "console");
            return true;
        }
        Player p = (Player) sender;
        if (args.length == 0 || (args[0].equalsIgnoreCase("help"))) {
            help(p);
            return true;
        }
        if (args[0].equalsIgnoreCase("version")) {
            version(p);
            p.sendMessage(color1 + "Plugin made by:" + color2 + "ExampleAuthor");
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            // Each management subcommand needs both its own permission and dragon.manage.
            if (p.hasPermission("dragon.reload") && p.hasPermission("dragon.manage")) {
                this.load();
                sendConfigMessage(p, "reload");
                return true;
            }
            sendConfigMessage(p, "noperm");
            return true;
        }
        if (args[0].equalsIgnoreCase("kill")) {
            if (p.hasPermission("dragon.kill") && p.hasPermission("dragon.manage")) {
                String world = getConfig().getString("Location.world");
                World w = getServer().getWorld(world);
                // Every dragon in the configured world is set to zero health. Those deaths have no
                // player killer, so onEntityDeath returns early and pays no reward; this branch
                // resets the timer itself.
                Collection<Entity> entities = w.getEntitiesByClasses(EnderDragon.class);
                for(Entity entity : entities){
                    ((LivingEntity) entity).setHealth(0);
                }
                timer = getConfig().getInt("Settings.respawntime");
                getConfig().set("Settings.alive", "false");
                saveConfig();
                respawnTime();
                return true;
            } else {
                sendConfigMessage(p, "noperm");
                return true;
            }
        }
        if (args[0].equalsIgnoreCase("setcrystal")) {
            if (p.hasPermission("dragon.crystal") && p.hasPermission("dragon.manage")) {
                // Places an ender crystal where the player stands; the location is not saved.
                spawn(p.getLocation(), p);
                sendConfigMessage(p, "endercrystal", p.getWorld().getName());
                return true;
            }
            sendConfigMessage(p, "noperm");
            return true;

        }
        if (args[0].equalsIgnoreCase("setspawn")) {
            if (p.hasPermission("dragon.spawn") && p.hasPermission("dragon.manage")) {
                // Location.serialize stores world, x, y, z, yaw and pitch under Location.
                // createCreature rebuilds the spawn point from that, and the world name decides
                // which world the event handlers act on.
                getConfig().set("Location", p.getLocation().serialize());
                saveConfig();
                sendConfigMessage(p, "spawnset", p.getWorld().getName());
                return true;
            }
            sendConfigMessage(p, "noperm");
            return true;
        }
        help(p);
        return true;
    }

    private void spawn(Location location, Player p) {
        location.getWorld().spawnEntity(location, EntityType.ENDER_CRYSTAL);
    }

    private void version(Player p) {
        List<String> vers = getConfig().getStringList("Settings.version");
        for (String v : vers) {
            // Colour codes are translated first, then %version% is replaced with the version from
            // the plugin description.
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', v).replaceAll("%version%", getDescription().getVersion()));
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) {
        // Handles only dragons that die in the configured world to a player; a death with no
        // player killer changes nothing.
        if ((e.getEntity() instanceof EnderDragon)) {
            if (e.getEntity().getLocation().getWorld().getName().equalsIgnoreCase(getConfig().getString("Location.world"))) {
                Player killer = e.getEntity().getKiller();
                if (killer == null) return;
                String killername = killer.getName();
                ItemStack item = killer.getItemInHand();
                String name;
                if ((item == null) || (item.getType().equals(Material.AIR))) {
                    name = "their fist";
                } else {
                    ItemMeta meta = item.getItemMeta();
                    if (meta.getDisplayName() != null) {
                        name = meta.getDisplayName();
                    } else {
                        name = item.getType().toString();
                        String[] words = name.split("_");
                        StringBuilder wordstacker = new StringBuilder();
                        for (String word : words) {
                            // Keeps the first character as it is and lower-cases the rest of the
                            // word.
                            word = word.toCharArray()[0] + word.substring(1, word.length()).toLowerCase();
                            wordstacker.append(word).append("_");
                        }
                        name = wordstacker.toString();
                        name = name.replaceAll("_", " ");
                    }
                }
                if (getConfig().getString("Settings.givehead").equalsIgnoreCase("true")){
                    ItemStack skull = new ItemStack(Material.SKULL_ITEM);
                    skull.setDurability((short) 3);
                    SkullMeta meta = (SkullMeta) skull.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.skullname")));
                    List<String> lore = new ArrayList<String>();
                    lore.add(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.lore")));
                    meta.setLore(lore);
                    // The owner name read from Settings.head decides which player skin the head
                    // shows.
                    meta.setOwner(getConfig().getString("Settings.head"));
                    skull.setItemMeta(meta);
                    killer.getInventory().addItem(skull);
                    killer.updateInventory();
                }
                if (getConfig().getString("Settings.giveegg").equalsIgnoreCase("true")){
                    giveEgg(killer);
                }
                // The timer is reset and the dead state saved before the rewards are handed out,
                // so the countdown starts whatever follows.
                timer = getConfig().getInt("Settings.respawntime");
                getConfig().set("Settings.alive", "false");
                saveConfig();
                respawnTime();

                // The reward is read as an int and widened to double for Vault. If the deposit
                // fails, the killer is told the amount through the nopay pattern.
                double money = getConfig().getInt("Settings.money");
                EconomyResponse r = econ.depositPlayer(killername, money);
                if (!r.transactionSuccess()) {
                    sendConfigintMessage(killer, "nopay", money);
                }
                int exp = getConfig().getInt("Settings.experience");
                killer.setTotalExperience(killer.getTotalExperience() + exp);
                if (getConfig().getString("Settings.broadcast").equals("true")) {
                    sendConfigBroadcast("deathmsg", killername, name);
                }
                // "true" keeps each distinct slayer, "false" keeps only the latest one, "off"
                // leaves the list as it is, and any other value warns online operators. The list
                // is written back to Settings.slayers each time it changes.
                if (getConfig().getString("Settings.multislayer").equals("true")) {
                    if (slayers.contains(killername)) {
                        return;
                    }
                    slayers.add(killername);
                    getConfig().set("Settings.slayers", slayers);
                    saveConfig();
                } else if (getConfig().getString("Settings.multislayer").equals("off")) {
                    return;
                } else if (getConfig().getString("Settings.multislayer").equals("false")){
                    slayers.clear();
                    slayers.add(killername);
                    getConfig().set("Settings.slayers", slayers);
                    saveConfig();
                } else {
                    for ( Player p : Bukkit.getOnlinePlayers() ) {
                        if (p.isOp()) {
                            p.sendMessage(prefix + ChatColor.DARK_RED +"Config error please look at the multislayer settings. Valid: true/false/off");
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    private void giveEgg(Player p) {
        Random r = new Random();
        // nextInt(100) returns 0 to 99, so eggchance works as a percentage. A chance of 25
        // succeeds on outcomes 0 to 24; 0 never gives an egg and 100 or more always does.
        int chance = getConfig().getInt("Settings.eggchance");
        int outcome = r.nextInt(100);
        if (outcome < chance) {
            ItemStack egg = new ItemStack(Material.DRAGON_EGG);
            egg.setDurability((short) 3);
            ItemMeta meta = egg.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.eggname")));
            List<String> lore = new ArrayList<String>();
            lore.add(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.egglore")));
            meta.setLore(lore);
            egg.setItemMeta(meta);
            p.getInventory().addItem(egg);
            p.updateInventory();
        }
    }

    @EventHandler
    public void endPortal(EntityCreatePortalEvent e){
        // Dragon portal creation is cancelled in every world unless portalcreate is "true".
        if (e.getEntity() instanceof EnderDragon) {
            if (getConfig().getString("Settings.portalcreate").equalsIgnoreCase("true")) {
                return;
            } else {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e){
        String player = e.getPlayer().getName();
        // Prepends the colour-translated slain tag to the chat format of anyone on the slayer
        // list. This runs on the async chat thread.
        if (slayers.contains(player)){
            e.setFormat(ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.slain")) + e.getFormat());
        }
    }


}
