// Stand-in for Bukkit's EntityDeathEvent, not the real class: a living entity has died.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityDeathEvent extends EntityEvent {
    public EntityDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
