// Stand-in for Bukkit's EnderDragon, not the real interface.
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends LivingEntity {
    public EnderDragon(Location location) {
        super(location, 200);
    }
}
