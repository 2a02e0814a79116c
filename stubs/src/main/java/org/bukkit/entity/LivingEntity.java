// Stand-in for a Bukkit LivingEntity, not the real interface: an entity with a name, health and a
// killer. At zero health it dies: the death event fires and it leaves its world.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {
    private String customName;
    private double health, maxHealth;
    private Player killer;

    public LivingEntity(Location location, double maxHealth) {
        super(location);
        this.health = maxHealth;
        this.maxHealth = maxHealth;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        // A max health of zero or less is accepted here; Bukkit throws IllegalArgumentException.
        this.maxHealth = maxHealth;
        health = Math.min(health, maxHealth);
    }

    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        this.health = health;
        if (health == 0) {
            die(null);
        }
    }

    public Player getKiller() {
        return killer;
    }

    /** Dies, killed by the given player or by no one. */
    public void die(Player killer) {
        this.killer = killer;
        health = 0;
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        getWorld().getEntities().remove(this);
    }
}
