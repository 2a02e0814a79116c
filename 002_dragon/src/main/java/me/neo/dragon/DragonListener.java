/*
 * Reacts to dragon events. It sets the name and health of every EnderDragon that spawns, decides
 * whether a dying dragon's exit portal forms, and on a player kill gives the head, schedules the
 * respawn, broadcasts the kill and updates the slayer list. State is shared through Main.get():
 * the settings.yml flags portal, alive, broadcast and multislayer, the timer field, and the
 * warriors list that Utils.onPlayerChat uses to prefix chat. Each flag read with getString must be
 * present, since equalsIgnoreCase is called on the result.
 */
package me.neo.dragon;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityCreatePortalEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DragonListener implements Listener
{
    Main plugin;
    
    public DragonListener(Main plugin)
    {
        this.plugin = plugin;
    }
    @EventHandler
    public void EnderSpawn(CreatureSpawnEvent e)
    {
        // This event fires for dragons spawned by createCreature as well as for natural ones, so
        // each gets the configured name and health.
        if (e.getEntity() instanceof EnderDragon)
        {
            LivingEntity ender = e.getEntity();
            ender.setCustomName(Main.get().dragonname);
            // Max health is raised before health, because setHealth above the current maximum
            // throws.
            ender.setMaxHealth(Main.get().getConfig().getInt("Settings.health"));
            ender.setHealth(Main.get().getConfig().getInt("Settings.health"));
        }
    }
    
    @EventHandler
    public void endPortal (EntityCreatePortalEvent e)
    {
        // When the portal key is missing, it is set to true in memory only and this portal is not
        // cancelled. Otherwise, for a dragon, "true" cancels the portal. Any other value lets this
        // one portal form and saves the flag back as true. For example, portal=false lets the next
        // portal form, and the one after it is cancelled.
        if (Main.get().settings.get("Settings.portal") == null)
        {
            Main.get().settings.set("Settings.portal", true);
        }
        else
        {
            if (e.getEntity() instanceof EnderDragon) 
            {
                if (Main.get().settings.getString("Settings.portal").equalsIgnoreCase("true"))
                {
                    
                    e.setCancelled(true);
                }
                
                else
                {
                    Main.get().settings.set("Settings.portal", true);
                    Main.get().saveSettings();
                    e.setCancelled(false);
                }
            }
        }
    }
    
    @EventHandler
    public void onEntityDeath(EntityDeathEvent e) 
    {
        if (e.getEntity() instanceof EnderDragon )
        {
            // getKiller gives the player who last damaged the dragon.
            Player killer =  e.getEntity().getKiller();
            
            // Deaths without a player killer, such as those from killDragon, skip the rewards,
            // broadcast and slayer update.
            if (killer == null) 			
            {
                return;			
            }
            
            String killername =  killer.getName();
            ItemStack item = killer.getItemInHand();
            String name;
        
            if (item != null && !item.getType().equals(Material.AIR))
            {
                ItemMeta meta = item.getItemMeta();
                
                // The display name is null for an item that was never renamed, so the material
                // name is used.
                if (meta.getDisplayName() != null)
                {                            
                    name = meta.getDisplayName();     
                }
                else
                {                 
                    // Turn e.g. DIAMOND_SWORD into "Diamond Sword "
                    name = item.getType().toString();
                    String[] words = name.split("_");
                    StringBuilder wordstacker = new StringBuilder();
                
                    for (String word : words)
                    {                
                        // Enum names are upper case, so the first letter stays capital and the
                        // rest is lowercased.
                        word = word.toCharArray()[0] + word.substring(1, word.length()).toLowerCase();
                        wordstacker.append(word).append("_");             
                    }
                    
                    name = wordstacker.toString();
                    name = name.replaceAll("_", " ");                 
                }
            }
            else
            {
                name = "their fist";
            }
            
            // The head goes to the killer first; skulls returns early when giveskull is "false".
            Utils.skulls(killer);
            // The timer is in seconds, and alive is set to false so the scheduled respawn task
            // will actually spawn.
            Main.get().timer = Main.get().getConfig().getInt("Settings.respawntime");
            Main.get().settings.set("Settings.alive", false);
            Main.get().saveSettings();
            
            // The respawn is scheduled only when Settings.respawndragon is exactly "true";
            // otherwise no countdown starts here.
            if (Main.get().respawn.contains("true"))
            {
                Utils.respawnTime(Main.get().timer);
            }
            
            if (Main.get().settings.getString("Settings.broadcast").equalsIgnoreCase("true"))
            {                            
                String prefix = ChatColor.translateAlternateColorCodes('&', Main.get().getConfig().getString("Settings.prefix"));
                String color1 = ChatColor.translateAlternateColorCodes('&', Main.get().getConfig().getString("Settings.color1"));
                String color2 = ChatColor.translateAlternateColorCodes('&', Main.get().getConfig().getString("Settings.color2"));
                String message = prefix + " " + color2 + killername + color1 + " killed the dragon using " + color2 + name + color1 + " and got its head";
                Main.get().getServer().broadcastMessage(message);  
            }  
            
            // multislayer "true" adds each new killer to warriors and keeps earlier ones. "off"
            // leaves the list as it is. "false" replaces the list with this killer alone. Any
            // other value warns every online operator.
            if (Main.get().settings.getString("Settings.multislayer").equalsIgnoreCase("true"))
            {
                // The check prevents duplicate names, so a repeat killer is listed once.
                if (Main.get().warriors.contains(killername))
                {
                    return;
                }
                Main.get().warriors.add(killername);        
                return;
            }
            
            else if (Main.get().settings.getString("Settings.multislayer").equalsIgnoreCase("off"))
            {
                Random r = new Random();
                
                // Remind an operator roughly one time in five
                int odds = r.nextInt(5) + 1;
                
                // odds runs from 1 to 5, so this branch is taken on about one kill in five.
                if (odds == 1)                 
                {
                    for(Player p :Bukkit.getOnlinePlayers())
                    {
                        if (p.isOp())
                        {
                            p.sendMessage(Main.get().prefix + ChatColor.DARK_RED +"Reminder: The Dragon Slayer slayer prefix is turned off");
                            // Returning inside the loop means only the first online operator found
                            // gets the reminder.
                            return;
                        }  
                    }
                }
                return;
            }
            if (Main.get().settings.getString("Settings.multislayer").equalsIgnoreCase("false"))
            {
                // Clearing first leaves only the latest killer with the chat prefix.
                Main.get().warriors.clear();
                Main.get().warriors.add(killername);
            }
            
            else
            {
                for (Player p: Bukkit.getOnlinePlayers()){
                    if (p.isOp())
                    {
                        p.sendMessage(Main.get().prefix + ChatColor.DARK_RED + " Config error please look at the multislayer settings. Valid: true/false/off");
                    }
                }
                
            }
        }
    }
}
