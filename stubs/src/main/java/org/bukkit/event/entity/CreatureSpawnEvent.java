// Stand-in for Bukkit's CreatureSpawnEvent, not the real class: a living entity has spawned.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {
    public CreatureSpawnEvent(LivingEntity entity) {
        super(entity);
    }
}
