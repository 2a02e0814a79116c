/*
 * Handles the /dragon command for players only, printing the config help lines when no argument is
 * given and otherwise switching on the lower-cased first argument. Each subcommand checks its own
 * permission and replies through the plugin's prefixed config messages. respawn and kill depend on
 * the respawnDragon flag and on the alive flag in settings. setspawn writes the location that
 * createCreature later spawns at. Unknown subcommands do nothing and still return true.
 */
package me.neo.Dragon.Commands;

import java.util.List;

import me.neo.Dragon.DragonSlayer;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DragonCommand implements CommandExecutor {
	/**
	 * Taken when the executor is built, which onEnable does after setting the instance.
	 */
	private DragonSlayer pl = DragonSlayer.getInstance();


	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Returning true here stops Bukkit from printing the usage text to non-players.
		if(!(sender instanceof Player)) {
			return true; //if it's not a player return.
		}

		Player p = (Player) sender;
		if(args.length == 0) {
			help(p);
			return true; //so no index out of bounds exception occurs.
		}
		switch(args[0].toLowerCase()) {
		case "version" : 
			p.sendMessage(ChatColor.BLUE + "Version: " + ChatColor.GOLD + pl.getDescription().getVersion());
			p.sendMessage(ChatColor.BLUE + "Developer: " + ChatColor.GOLD + "Quill|Ash");
			p.sendMessage(ChatColor.BLUE + "Ment for: " + ChatColor.GOLD + "1.8.8 Spigot");
			break;
		case "respawn" :
			if(!p.hasPermission("dragon.respawn")) {
				pl.sendConfigMessage(p,  "noperm");
				return true;
			}

			// is dragon alive ?
			if(pl.getSettings().getBoolean("Settings.alive")) {
				pl.sendConfigMessage(p, "alive"); //dragon is still alive
				return true; 
			} else {
				// if respawnDragon is false, send the config message
				if(pl.respawnDragon) {
					// createCreature marks the dragon alive and broadcasts, or warns an online op
					// if no spawn is set.
					pl.getDragonUtils().createCreature();  
				} else {
					pl.sendConfigMessage(p, "nottrue");
					return true;
				}



			}
			break;
			//setspawn
		case "setspawn" :
			if(!(p.hasPermission("dragon.setspawn"))) {
				pl.sendConfigMessage(p, "noperm"); // player has no permission
			} else {
				// Stored as the serialized map so createCreature can rebuild it and read
				// Location.world.
				pl.getSettings().set("Location", p.getLocation().serialize());
				pl.saveSettings();
				pl.sendConfigMessage(p, "spawnset", p.getWorld().getName());
				return true;
			}
			break;
		case "kill" :
			if(!(p.hasPermission("dragon.kill"))) {
				pl.sendConfigMessage(p,  "noperm");
				return true;
			}
			if(!pl.respawnDragon) {
				pl.sendConfigMessage(p, "nottrue");
				return true;
			}
			pl.getDragonUtils().killDragon(p.getLocation());
			pl.sendConfigMessage(p, "killcommand");
			return true;
		}

		return true;
	}
	private void help(Player p) {
		List<String> rules = pl.getConfig().getStringList("Settings.help");
		for(String rule : rules) {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', rule));
		}
	}

}
