// Stand-in for Bukkit's EntityCreatePortalEvent, not the real class: an entity is about to create a
// portal, unless a handler cancels it.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityCreatePortalEvent extends EntityEvent {
    private boolean cancelled;

    public EntityCreatePortalEvent(LivingEntity entity) {
        super(entity);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
