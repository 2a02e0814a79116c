// Stand-in for a Bukkit Player, not the real interface: a player of the stand-in server, whose
// messages are printed as its output.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final Collection<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private ItemStack itemInHand = new ItemStack(Material.AIR);
    private int totalExperience;

    public Player(String name, Location location, boolean op, Collection<String> permissions) {
        super(location, 20);
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** Ops have every permission, other players the ones they were granted. */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        this.itemInHand = item;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Empty in this stub; in Bukkit this resends the inventory to the player's client.
     */
    public void updateInventory() {
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int exp) {
        this.totalExperience = exp;
    }
}
