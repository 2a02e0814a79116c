package me.neo.Dragon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.neo.Dragon.Commands.DragonCommand;
import me.neo.Dragon.Listener.DragonListener;
import me.neo.Dragon.Utils.DragonUtils;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class. Other classes read its public fields directly and fetch it through
 * getInstance(), so it must be set before they are built.
 */
public class DragonSlayer extends JavaPlugin {

	//Instance so i can get the main class.
	private static DragonSlayer instance;

	//Config file
	private File slayerFile = null;
	private FileConfiguration slayers = null;
	//Another config file 
	private File settingsFile = null;
	private FileConfiguration settings = null;

	//List of files
	private List<String> files = new ArrayList<>();



	//ArrayList for the list of players that have slain the dragon at one point
	public List<String> warriors = new ArrayList<>();



	//These will be used for multiple purposes in the class
	public int dragonHealth, timer;

	//booleans retrieved from main config
	public boolean  respawnDragon, createPortal, multiSlayer, broadcast;

	//Strings that will get messages from config
	public String dragonname, prefix;

	DragonUtils dragonUtils;
	public static DragonSlayer getInstance() {
		return instance;
	}

	public void onEnable() {

		// initialize Fields
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		// Must run before DragonListener, DragonUtils and DragonCommand are created, because each
		// reads getInstance() in its field initializer.
		instance = this;

		files.add("slayers");
		files.add("settings");

		// Both files are loaded here, before reloadDragon() reads settings and before slayers is
		// read for the warriors list.
		for(String file : files) {
			createFiles(file);
		}

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new DragonListener(), this);


		//register DragonUtils because it handles all events in a separate class.
		dragonUtils = new DragonUtils();
		pm.registerEvents(dragonUtils, this);

		// Runs before the respawn check below so prefix and dragonname are set when a respawn
		// broadcast is built.
		reloadDragon();

		respawnDragon = getConfig().getBoolean("Settings.respawnDragon");
		timer = getConfig().getInt("Settings.respawnTime");
		if(respawnDragon) {
			// A dragon marked not alive at startup gets a fresh respawn timer, because scheduled
			// tasks do not survive a restart.
			if(!getSettings().getBoolean("Settings.alive")) {
				// respawn dragon after a certain amount of time;
				dragonUtils.respawnTime(timer);          
			}
		}
		// Replaces the initial empty list; onDisable writes this same list back to the file.
		warriors = Collections.synchronizedList(slayers.getStringList("List.slayers"));

		multiSlayer = getSettings().getBoolean("Settings.multislayer");
		//register the command executor
		getCommand("dragon").setExecutor(new DragonCommand());

		// Runs last, after the values above have been read, so the killedDragon template it adds
		// is only used by later broadcasts.
		checkConfigVersion();
	}

	/**
	 * This is used to check for the config version.
	 */
	private void checkConfigVersion() {
		// A config with no configVersion is treated as version 1.0, and the two colour keys are
		// removed.
		if(getConfig().getString("configVersion") == null) {
			getConfig().set("configVersion", 1.0);
			getConfig().set("Settings.color1", null);
			getConfig().set("Settings.color2", null);
			saveConfig();
		}
		double configVersion = getConfig().getDouble("configVersion");

		//first step
		if(configVersion == 1.0) {
			configVersion = 1.1;
			getConfig().set("configVersion", 1.1);
			getConfig().set("Settings.killedDragon", "&6{0} &9killed the dragon using &6{1} &9and got its head");
			saveConfig();
		}
	}

	//loads the varibles and saves default values if they are null
	private void reloadDragon() {
		// A missing Settings.prefix or Settings.name makes translateAlternateColorCodes fail here
		// during enable.
		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
		// A trailing space is added so chat text does not run into the prefix.
		prefix = prefix + " ";
		dragonname = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.name"));

		dragonHealth = getConfig().getInt("Settings.health");


		// If Settings.portal is null here, both the file and the bundled defaults lack it, so it
		// is written as true.
		if(getSettings().get("Settings.portal") == null) {
			getSettings().set("Settings.portal", true);
			saveSettings();
		}
		createPortal = getSettings().getBoolean("Settings.portal");

		//If settings is null then lets set defaults.
		if(settings.getString("Settings.portal") == null) {
			settings.set("Settings.portal", true);
			settings.set("Settings.alive", true);
			settings.set("Settings.broadcast", true);
			settings.set("Settings.multislayer", true);
		}
		broadcast = getSettings().getBoolean("Settings.broadcast");
		multiSlayer = getSettings().getBoolean("Settings.multislayer");
	}
	/**
	 * Returns the settings configuration.
	 */
	public FileConfiguration getSettings() {
		return settings;
	}

	/**
	 * Creates the files.
	 */
	private void createFiles(String file) {
		File f = new File(getDataFolder(), file + ".yml");
		if(!(f.exists())) {
			// Creates only the plugin data folder. saveResource then copies the bundled file
			// without overwriting an existing one.
			f.getParentFile().mkdir();
			saveResource(file + ".yml", false);
		}
		// The file name picks which field pair (slayers or settings) is filled.
		reloadFiles(file, f);   
	}

	/**
	 * Loads in the config files.
	 */
	private void reloadFiles(String file, File f) {
		// slayers file
		if(file.equalsIgnoreCase("slayers")) {
			slayerFile = f;
			slayers = YamlConfiguration.loadConfiguration(slayerFile);
			InputStream defStream = this.getResource(file + ".yml");
			if(defStream != null) {
				@SuppressWarnings("deprecation")
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defStream));
				// The bundled copy supplies defaults, so reads fall back to it for keys missing on
				// disk.
				slayers.setDefaults(defConfig);
			}
			//saves the slayers file
			saveSlayers();
		}
		// settings file
		if(file.equalsIgnoreCase("settings")) {
			settingsFile = f;
			settings = YamlConfiguration.loadConfiguration(settingsFile);
			InputStream defStream = this.getResource(file + ".yml");
			if(defStream != null) {
				@SuppressWarnings("deprecation")
				YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defStream));
				settings.setDefaults(defConfig);
			}
			saveSettings();
		}
	}
	/**
	 * Only slayers is saved here. Settings changes are saved as soon as they are made.
	 */
	public void onDisable() {
		//stores the slayer list in the slayers file
		slayers.set("List.slayers", warriors);

		//then saves the slayers
		saveSlayers();
	}

	/**
	 * Saves the files.
	 */
	public void saveSettings() {
		try {
			settings.save(settingsFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void saveSlayers() {
		try {
			slayers.save(slayerFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends a prefixed message from the Messages section of the config.
	 */
	public void sendConfigMessage(CommandSender sender, String text, String... args) {
		// Messages use MessageFormat placeholders: args[0] fills {0}, args[1] fills {1}. A single
		// quote in the text starts a quoted section.
		MessageFormat format = new MessageFormat(getConfig().getString("Messages." + text));
		String msg = format.format(args);
		// Only the message is colour-translated. The prefix was translated at load time.
		sender.sendMessage(prefix +  ChatColor.translateAlternateColorCodes('&', msg));
	}
	
	public DragonUtils getDragonUtils() {
		return dragonUtils;
	}
	public void sendBroadcastMessage(String text, String...args) {
		// Reads from the Settings section, not Messages, for example Settings.killedDragon.
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String msg = format.format(args);
		getServer().broadcastMessage(Color(msg));
	}
	private String Color(String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}

}
