// Stand-in for the Bukkit server API.
package org.bukkit;

public class Location {
    /**
     * No pitch is kept, unlike Bukkit's Location.
     */
    final World world; double x, y, z; final float yaw;
    public Location(World world, double x, double y, double z, float yaw) { this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; }
    public World getWorld() { return world; }
    public float getYaw() { return yaw; }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }
    @Override public Location clone() { return new Location(world, x, y, z, yaw); }
    @Override public String toString() { return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f) yaw %.0f", x, y, z, yaw); }
}
