// Stand-in for a Bukkit World, not the real interface: a named list of entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The entities in this world, as the world holds them. */
    public List<Entity> getEntities() {
        // The live list; Bukkit hands out a copy.
        return entities;
    }

    /** Adds the entity; a living one fires the CreatureSpawnEvent. */
    public Entity spawnEntity(Location location, EntityType type) {
        // Every other type becomes a crystal.
        Entity entity = type == EntityType.ENDER_DRAGON ? new EnderDragon(location) : new EnderCrystal(location);
        entities.add(entity);
        if (entity instanceof LivingEntity) {
            Bukkit.getPluginManager().callEvent(new CreatureSpawnEvent((LivingEntity) entity));
        }
        return entity;
    }

    public Collection<Entity> getEntitiesByClasses(Class<?>... classes) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            for (Class<?> type : classes) {
                if (type.isInstance(entity)) {
                    found.add(entity);
                    break;
                }
            }
        }
        return found;
    }
}
