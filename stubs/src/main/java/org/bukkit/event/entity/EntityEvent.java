// Stand-in for Bukkit's EntityEvent, not the real class: an event about one living entity.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    private final LivingEntity entity;

    protected EntityEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
