/*
 * Plugin entry point. onEnable loads the main config, slayers.yml and settings.yml, registers the
 * "dragon" command executor and three listeners, fills in missing settings, and restarts the
 * countdown when the dragon is recorded as dead and respawning is on. The static instance returned
 * by get() is the hub other classes use for settings, warriors, timer, prefix and dragonname.
 * warriors is loaded from slayers.yml at enable and written back only at onDisable.
 */
package me.neo.dragon;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
    File slayersFile;
    FileConfiguration slayers;
    File settingsFile;
    FileConfiguration settings;
    /**
     * onPlayerChat reads this list from async chat threads while the death handler changes it on
     * the main thread, hence the synchronized wrapper.
     */
    List<String> warriors = Collections.synchronizedList(new ArrayList<String>());
    /**
     * This is a one-element list holding Settings.respawndragon, and callers test it with
     * contains("true").
     */
    ArrayList<String> respawn;
    /**
     * This is the respawn delay in seconds, copied from Settings.respawntime before each
     * countdown.
     */
    public int timer;
    String prefix;
    private static Main instance;
    
    public String dragonname;
    
    @Override
    public void onEnable()
    {
        getConfig().options().copyDefaults();
        saveDefaultConfig();
        getCommand("dragon").setExecutor(new DragonCommands(this));
        slayersFile = new File(this.getDataFolder(), "slayers.yml");
        slayers = YamlConfiguration.loadConfiguration(slayersFile);
        // Saving right after loading writes slayers.yml to disk, creating the file when it does
        // not exist yet.
        saveSlayers();
        settingsFile = new File(getDataFolder(), "settings.yml");
        settings = YamlConfiguration.loadConfiguration(settingsFile);
        // With replace false, the bundled settings.yml is copied only when the data folder has
        // none.
        this.saveSettingsResource();
        PluginManager pm = this.getServer().getPluginManager();
        pm.registerEvents(new DragonListener(this), this);
        pm.registerEvents(new Utils(this), this);
        pm.registerEvents(this, this);
        // reload reads settings, so it must run after settings.yml is loaded.
        this.reload();
        respawn = new ArrayList<String>();
        respawn.add(this.getConfig().getString("Settings.respawndragon"));
        
        // The instance must be set before respawnTime below, which calls Main.get().
        instance = this;
        
        // After a restart with the dragon dead, the full respawntime starts again rather than the
        // time that was left.
        if (respawn.contains("true") && settings.getString("Settings.alive").equalsIgnoreCase("false"))
        {
            this.timer = this.getConfig().getInt("Settings.respawntime");
            Utils.respawnTime(timer);
        }
        
        warriors.addAll(slayers.getStringList("List.slayers"));
    }
    
    private void saveSettingsResource()
    {
        this.saveResource("settings.yml", false);
    }
    
    /**
     * The trailing space lets callers write prefix + text. The defaults are set only when the
     * portal key is missing, and they are not saved here.
     */
    private void reload()
    {
        prefix = ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Settings.prefix"));
        prefix = prefix.endsWith(" ") ? prefix : prefix + " ";
        
        dragonname =  ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("Settings.name"));
        if (settings.getString("Settings.portal") == null)
        {
            settings.set("Settings.portal", true);
            settings.set("Settings.alive", true);
            settings.set("Settings.broadcast", true);
            settings.set("Settings.multislayer", true);
        }
    }
    
    public void saveSlayers()
    {
        try
        {
            slayers.save(slayersFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDisable(){
        
        slayers.set("List.slayers", warriors);
        this.saveSlayers();
    }
    
    
    public void saveSettings()
    {
        try
        {
            settings.save(settingsFile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * This returns null until onEnable has run.
     */
    public static Main get()
    {
        return instance;
    }
    
    /**
     * The template is read from Settings.<text>, and MessageFormat fills {0}, {1}… from args, so
     * single quotes in a template act as escapes. Color codes are translated after formatting, and
     * the prefix goes in front.
     */
    public void sendConfigMessage(CommandSender toSend, String text, String... args)
	{
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
        String message = format.format(args);        
        toSend.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
    }
}
