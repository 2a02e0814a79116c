// Stand-in for Bukkit's Location, not the real class: a point in a world that serializes to a map
// and back, the world by its name.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Bukkit's mutable Location, this one has final fields, no setters and no coordinate
 * getters; only the world can be read back.
 */
public class Location {
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world.getName());
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        map.put("yaw", yaw);
        map.put("pitch", pitch);
        return map;
    }

    public static Location deserialize(Map<String, Object> args) {
        World world = Bukkit.getWorld((String) args.get("world"));
        if (world == null) {
            throw new IllegalArgumentException("unknown world " + args.get("world"));
        }
        return new Location(world, number(args, "x"), number(args, "y"), number(args, "z"),
                (float) number(args, "yaw"), (float) number(args, "pitch"));
    }

    private static double number(Map<String, Object> args, String key) {
        return ((Number) args.get(key)).doubleValue();
    }
}
