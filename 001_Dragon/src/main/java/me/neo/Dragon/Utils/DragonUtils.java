package me.neo.Dragon.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.neo.Dragon.DragonSlayer;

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

/**
 * Spawns, respawns and kills the dragon, gives the skull, and adds the prefix to chat for listed
 * slayers.
 */
public class DragonUtils implements Listener {
	//grabs the main class and grabs its values
	private DragonSlayer pl = DragonSlayer.getInstance();

	/**
	 * Schedules a task that respawns the dragon after a certain amount of time, unless it is already alive.
	 *      
	 * @param timer delay in seconds
	 */
	@SuppressWarnings("deprecation")
	public void respawnTime(int timer) {        
		// The delay is given in seconds and converted to server ticks at 20 per second. For
		// example, timer 300 gives 6000 ticks, about 5 minutes.
		Bukkit.getScheduler().scheduleSyncDelayedTask(pl, new Runnable() {
			public void run() {
				// is dragon alive
				if(pl.getSettings().getString("Settings.alive").equalsIgnoreCase("true")) {
					return;
				} else {
					// mark the dragon alive and respawn it
					pl.getSettings().set("Settings.alive", true);
					pl.saveSettings();
					createCreature();       
				}
			}            
		}, timer * 20); //task delay in ticks

	}
	/**
	 * Spawns the enderdragon at the saved location.
	 * If settings.yml has no "Location" entry, an online op is told that no spawn is set.
	 */
	public void createCreature() {
		// Only the first online op found is told. If no op is online, the missing spawn goes
		// unreported.
		if(pl.getSettings().get("Location") == null) {
			for(Player p : Bukkit.getOnlinePlayers()) {
				if(p.isOp()) {
					pl.sendConfigMessage(p,  "nospawn");
					return;
				}
			}
		} else {
			// set this because when server reloads dragon maybe alive.
			pl.getSettings().set("Settings.alive", Boolean.TRUE);
			pl.saveSettings();         

			String msg = pl.getConfig().getString("Settings.respawned");
			// %name% is replaced literally, so a '$' or '\' in the name is kept as it is.
			String msg1 = msg.replace("%name%", pl.dragonname);


			Location location = Location.deserialize(pl.getSettings().getConfigurationSection("Location").getValues(false));
			Bukkit.getWorld(pl.getSettings().getString("Location.world")).spawnEntity(location, EntityType.ENDER_DRAGON);

			pl.getServer().broadcastMessage(pl.prefix + ChatColor.translateAlternateColorCodes('&', msg1)); 
		}
	}
	/**
	 * Gives the killer a player skull if enabled in the config.
	 * The skull's name, lore and owner are taken from the config.
	 */
	@SuppressWarnings("deprecation")
	public void skulls(Player killer) {
		if(pl.getConfig().getBoolean("Settings.giveskull") == false) return;
		ItemStack skull = new ItemStack(Material.SKULL_ITEM);
		// Durability 3 selects the player-head variant of SKULL_ITEM.
		skull.setDurability((short) 3);
		SkullMeta meta = (SkullMeta) skull.getItemMeta();
		meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', pl.getConfig().getString("Settings.skullname")));
		List<String> lore = new ArrayList<String>();
		lore.add(ChatColor.translateAlternateColorCodes('&', pl.getConfig().getString("Settings.lore")));
		meta.setLore(lore);
		meta.setOwner(pl.getConfig().getString("Settings.head"));
		skull.setItemMeta(meta);

		killer.getInventory().addItem(skull);

		killer.updateInventory();
	}
	public void killDragon(Location location) {

		String world = pl.getSettings().getString("Location.world");
		World w = location.getWorld();

		// Only acts when the caller is in the saved spawn world. Otherwise nothing changes and no
		// timer starts.
		if(world.equals(w.getName())) {
			Collection<Entity> entities = w.getEntitiesByClasses(EnderDragon.class);

			for(Entity ent : entities) {
				((LivingEntity)ent).setHealth(0.0);
			}
			pl.getSettings().set("Settings.alive", false);
			pl.saveSettings();
			respawnTime(pl.timer);
		}
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		String player = e.getPlayer().getName();
		if(pl.warriors.contains(player)) {
			// This runs on an async chat thread and only reads warriors.
			e.setFormat(pl.prefix + e.getFormat());
		}
	}
}
