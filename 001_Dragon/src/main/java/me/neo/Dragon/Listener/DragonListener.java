package me.neo.Dragon.Listener;

import java.util.Objects;

import me.neo.Dragon.DragonSlayer;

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

/**
 * Applies the configured name and health to every ender dragon that spawns, controls portal
 * creation, and records who killed it.
 */
public class DragonListener implements Listener {
    private DragonSlayer pl = DragonSlayer.getInstance();  

    @EventHandler
    public void EnderSpawn(CreatureSpawnEvent e) {
        if(!(e.getEntity() instanceof EnderDragon)) {
            return;
        }
        // what we do -> Set name dragonName. 
        LivingEntity dragon = e.getEntity();
        dragon.setCustomName(Color(pl.dragonname));
        int health = pl.dragonHealth;
        // Max health is set before current health, because health cannot exceed the maximum.
        dragon.setMaxHealth(health);
        dragon.setHealth(health);

    }
    /**
     * Coloring what is inputted. 
     */

    private String Color(String dragonname) {
        return ChatColor.translateAlternateColorCodes('&', dragonname);
    }
    /**
     * So basically create portals is set to false so its to disable the portal from opening.
     * Whereas if this is false use this event lister to disable it.
     */
    @EventHandler 
    public void endPortal(EntityCreatePortalEvent e) {
        // WHAT WE DO -> find if portal is from the enderdragon
        // Then use boolean e.setCancelled(true); 
        if(e.getEntity() instanceof EnderDragon) {
            // createPortal is read once at enable, so changing settings.yml takes effect only
            // after a restart.
            if(pl.createPortal == false) {
                e.setCancelled(true);
            }

        }
    }
    /**
     * Listens if the ender dragon dies then it sends a message and a skull.
     */
    @EventHandler
    public void onDragonDeath(EntityDeathEvent e) {
        // what we do(if multiSlayer is technically enabled(true) so then it just adds the player that slained the dragon to the warriors list.
        // basically if its false then it clears the old list and adds the player so the latest slayer becomes the only one in the list.

        if(e.getEntity() instanceof EnderDragon) {
            // A dragon that dies without a player killer gives no skull, no broadcast and no
            // respawn timer.
            if(e.getEntity().getKiller() == null) return;
            Player killer = e.getEntity().getKiller();

            String killerName = killer.getName();
            ItemStack item = killer.getItemInHand();

            // Okay this is for the sake of not having to write it three times.
            String name = null;

            // checks if the item in hand is null/ or if the item IN hand is air which isn't necessarily "null".
            if(item == null || (item.getType().equals(Material.AIR))) name = "their fist";

            // checks if the item has meta and has a display name, else takes its material name.
            if(Objects.requireNonNull(item).hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                ItemMeta meta = item.getItemMeta();
                name = meta.getDisplayName();
            } else if(name == null) name = item.getType().toString();

            /**
             * This is for the sake of changing from a opposite case.
             */
            if(name != null) {
                //splits the word every time it has a underscore
                String[] words = name.split("_");

                //used to gain access of the string and use .append
                StringBuilder sb = new StringBuilder();
                //for every word in words
                for(String word : words) {
                    //This is to separate each word & to make it first letter uppercase and word lowercase
                    if(!word.isEmpty()) word = word.toCharArray()[0] + word.substring(1).toLowerCase();
                    // Every word, including the last, is followed by an underscore. For example,
                    // "DIAMOND_SWORD" becomes "Diamond_Sword_".
                    sb.append(word).append("_");
                }

                name = sb.toString();

                //Adds the skull to the persons inventory.
                pl.getDragonUtils().skulls(killer);

                // Marking the dragon not alive here lets /dragon respawn and the startup check
                // respawn it later.
                pl.getSettings().set("Settings.alive", false);
                pl.saveSettings();

                /**
                 * Check if respawnDragon is true.
                 */
                if(pl.respawnDragon) pl.getDragonUtils().respawnTime(pl.timer);

                if(pl.broadcast) pl.sendBroadcastMessage("killedDragon", killerName, name);

                if(pl.multiSlayer) {
                    // In multislayer mode, a killer already on the list is not added a second
                    // time.
                    if(pl.warriors.contains(killerName)) return;
                    else {
                        pl.warriors.add(killerName);
                    }
                } else {
                    // With multislayer off, the list holds only the latest killer.
                    pl.warriors.clear();
                    pl.warriors.add(killerName);
                }
            } else {
                System.out.println("Killers item turned out null, this is not supposed to happen!");
            }
        }
    }

}
