// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Adds only identity, world and sound methods.
 */
public interface Player extends Entity, CommandSender {
    UUID getUniqueId();
    World getWorld();
    void playSound(Location location, Sound sound, float volume, float pitch);
}
