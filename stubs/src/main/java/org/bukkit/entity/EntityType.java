// Stand-in for Bukkit's EntityType, not the real enum: the types the plugins spawn.
package org.bukkit.entity;

public enum EntityType {
    ENDER_DRAGON, ENDER_CRYSTAL
}
