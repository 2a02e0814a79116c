/*
 * Static helpers used by the command and the death listener. They place an end crystal, kill
 * dragons in a world, schedule a delayed respawn, spawn the dragon at the stored location and
 * build the head reward. The instance also listens to chat to prefix the names in warriors. In the
 * respawn flow, a death or killDragon sets alive to false and calls respawnTime, whose task calls
 * createCreature unless alive is already true.
 */
package me.neo.dragon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class Utils implements Listener
{
    Main plugin;
    
    public Utils(Main plugin)
    {
        this.plugin = plugin;
    }
    
    public static void Crystal(Location loc)
    {
        loc.getWorld().spawnEntity(loc, EntityType.ENDER_CRYSTAL);
    }
    
    public static void killDragon(Location loc)
    {
        World w = loc.getWorld();
        
        // This collects every EnderDragon entity loaded in that world.
        Collection<Entity> entities = w.getEntitiesByClasses(EnderDragon.class);
        
        for (Entity entity : entities)
        {
            ((LivingEntity) entity).setHealth(0.0);
        }
        // Unlike the death listener, this schedules a respawn without checking respawndragon;
        // DragonCommands calls it only when that is "true".
        Main.get().timer = Main.get().getConfig().getInt("Settings.respawntime");
        Main.get().settings.set("Settings.alive", false);
        Main.get().saveSettings();
        respawnTime(Main.get().timer);
    }
    
    
    /**
     * The delay is timer*20 ticks; for example, a respawntime of 300 gives 6000 ticks, about five
     * minutes at 20 ticks per second.
     */
    public static void respawnTime( int timer)
    {
        
        // timer is in seconds; the scheduler counts ticks
        Bukkit.getScheduler().scheduleSyncDelayedTask(Main.get(), new Runnable()
            {
                @Override
                public void run()
                {
                    // If the dragon was already respawned by command during the countdown, this
                    // check prevents a second one.
                    if (Main.get().settings.getString("Settings.alive").equalsIgnoreCase("true")) 
                    {     
                        return;
                    }
                    // alive is saved before spawning, so a restart does not start another
                    // countdown.
                    Main.get().settings.set("Settings.alive", true);
                    Main.get().saveSettings();
                    createCreature();   
                }
        },  timer*20);  
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        String player = e.getPlayer().getName();
        
        // The prefix is added in front of the chat format, so the player's name and message
        // placeholders stay as they are.
        if (Main.get().warriors.contains(player))
        {
            e.setFormat(Main.get().prefix + e.getFormat());
        }
    }
    
    
    
    public static void createCreature()
    {
        // Without a stored spawn point nothing spawns, and only the first online operator found
        // gets the "nospawn" message.
        if (Main.get().settings.get("Location") ==null) 
        {
            for (Player p: Bukkit.getOnlinePlayers())
            {
                if (p.isOp())
                {
                    Main.get().sendConfigMessage(p, "nospawn");
                    return;
                }
            }
            return;
        }
        
        Main.get().settings.set("Settings.alive", true);
        Main.get().saveSettings();
        String msg = Main.get().getConfig().getString("Settings.respawned");
        
        // %name% is replaced before the color codes are translated, so codes in the dragon name
        // also apply.
        String msg1 = msg.replace("%name%", Main.get().dragonname);
        // getValues(false) returns the same map that setspawn serialized, and deserializing it
        // needs that world to be loaded.
        Location location = Location.deserialize(Main.get().settings.getConfigurationSection("Location")
                                                 .getValues(false));
        
        // The world is looked up again by name from the same section, and the spawn there fires
        // DragonListener's naming handler.
        Bukkit.getWorld(Main.get().settings.getString("Location.world")).spawnEntity(location, EntityType.ENDER_DRAGON);
        Main.get().getServer().broadcastMessage(Main.get().prefix + ChatColor.translateAlternateColorCodes('&', msg1));
        
    }
    
    public static void skulls(Player killer) 
    {
        // Any value other than "false", including a missing one, would reach equalsIgnoreCase only
        // if present, and every other value gives the head.
        if (Main.get().getConfig().getString("Settings.giveskull").equalsIgnoreCase("false"))
        {
            return;
        }
        ItemStack skull = new ItemStack(Material.SKULL_ITEM);
        // Durability 3 is the player head variant
        skull.setDurability((short) 3);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', Main.get().getConfig().getString("Settings.skullname")));
        
        List<String> lore = new ArrayList<String>();
        lore.add(ChatColor.translateAlternateColorCodes('&',Main.get().getConfig().getString("Settings.lore")));
        meta.setLore(lore);
        // setOwner sets the head's skin to the player name given in Settings.head.
        meta.setOwner(Main.get().getConfig().getString("Settings.head"));
        skull.setItemMeta(meta);
        
        killer.getInventory().addItem(skull);
        // updateInventory refreshes the client's view so the added head shows at once.
        killer.updateInventory();
    }
}
