// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Declares only six of Entity's members.
 */
public interface Entity {
    PersistentDataContainer getPersistentDataContainer();
    List<Entity> getNearbyEntities(double x, double y, double z);
    Location getLocation();
    boolean teleport(Location location);
    void remove();
    void setGlowing(boolean glowing);
}
