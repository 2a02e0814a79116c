/*
 * Handles the "dragon" command for players. With no argument or "help" it prints the configured
 * help lines; its subcommands show the version, respawn the dragon, place an end crystal, store
 * the dragon spawn point, or kill the dragons in the player's world. Each admin subcommand first
 * checks the "dragon.use" permission. Replies go through Main.get().sendConfigMessage, so their
 * texts come from config keys under Settings. Shared state lives on the Main instance: the alive
 * flag and Location section in settings.yml, and the respawn list built from config at enable.
 */
package me.neo.dragon;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DragonCommands implements CommandExecutor
{
    Main plugin;
    
    public DragonCommands(Main plugin)
    {
        this.plugin = plugin;
    }
    
    /**
     * Every path returns true, so Bukkit never prints the command's usage text, and an unknown
     * subcommand gets no reply at all.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        if (sender instanceof Player)
        {
            Player p = (Player)sender;
            
            if (args.length == 0 || args[0].equalsIgnoreCase("help"))
            {
                help(p);
                return true;
            }
            
            else if (args[0].equalsIgnoreCase("version"))
            {

                p.sendMessage(ChatColor.BLUE + "Version: " + ChatColor.GOLD + Main.get().getDescription().getVersion());
                p.sendMessage(ChatColor.BLUE + "Author: " + ChatColor.GOLD + "DragonDev");
                return true;
            }
            
            else if (args[0].equalsIgnoreCase("respawn"))
            {
                if (!p.hasPermission("dragon.use"))
                {
                    Main.get().sendConfigMessage(p, "noperm");
                    return true;
                }
                // The alive flag is kept in settings.yml, so a dragon that is already alive blocks
                // a second spawn, even across restarts.
                if (Main.get().settings.getString("Settings.alive").equalsIgnoreCase("true"))
                {
                    Main.get().sendConfigMessage(p, "alive");
                    return true;
                }
                // The respawn list holds only the Settings.respawndragon config value, so this
                // test passes only when that value is exactly "true", with case counted.
                if (!Main.get().respawn.contains("true")) 
                {    
                    Main.get().sendConfigMessage(p, "nottrue");
                    
                    return true;
                }
                // createCreature itself checks for a stored Location and sets alive to true before
                // spawning.
                Utils.createCreature();               
            }
            else if(args[0].equalsIgnoreCase("setcrystal"))
            {
                if (p.hasPermission("dragon.use"))
                {
                    Utils.Crystal(p.getLocation());
                    // The world name fills placeholder {0} of the configured "crystalset" text
                    // through MessageFormat.
                    Main.get().sendConfigMessage(p, "crystalset", p.getWorld().getName());
                }
                else
                {
                    Main.get().sendConfigMessage(p, "noperm");
                    return true;
                }
            }
            
            else if (args[0].equalsIgnoreCase("setspawn"))
            {
                if (p.hasPermission("dragon.use"))
                {
                    // The serialized map holds the world name, coordinates, yaw and pitch.
                    // createCreature reads it back with Location.deserialize and "Location.world".
                    // It is saved at once so the spawn point survives a restart.
                    Main.get().settings.set("Location", p.getLocation().serialize());
                    Main.get().saveSettings();
                    Main.get().sendConfigMessage(p, "spawnset", p.getWorld().getName());
                }
                else
                {
                    Main.get().sendConfigMessage(p, "noperm");
                    return true;
                }
            }
          
            else if(args[0].equalsIgnoreCase("kill"))
            {
                if (p.hasPermission("dragon.use"))
                {
                    if (Main.get().respawn.contains("true")) {
                    // Only the world of the player's location is used, so dragons in other worlds
                    // are untouched; killDragon also starts the respawn countdown.
                    Utils.killDragon(p.getLocation());
                    Main.get().sendConfigMessage(p, "killcommand");
                    }
                    else
                    {
                        Main.get().sendConfigMessage(p, "nottrue");
                        return true;
                    }
                }
                else
                {
                    Main.get().sendConfigMessage(p, "noperm");
                    return true;
                }
            }
            
        }
        else
        {
            Main.get().sendConfigMessage(sender, "console");
            return true;
        }
        return true;
    }
    
    /**
     * Lines come from the list Settings.help in the main config, with & color codes translated. A
     * missing list yields an empty list, so nothing is sent.
     */
    private void help (Player p) {
        List<String> rules = Main.get().getConfig().getStringList("Settings.help"); 
        
         for(String s : rules){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
            }
	}
}
