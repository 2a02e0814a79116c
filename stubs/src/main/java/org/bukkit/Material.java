// Stand-in for Bukkit's Material, not the real enum: the materials the plugins use and a few to hold.
package org.bukkit;

public enum Material {
    AIR, SKULL_ITEM, DRAGON_EGG, DIAMOND_SWORD, IRON_SWORD, BOW, STICK
}
