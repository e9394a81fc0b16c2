// Stand-in for the Bukkit server API.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Forwards scheduler, console and dispatch calls to StandInServer.current.
 */
public final class Bukkit {
    public static BukkitScheduler getScheduler() { return StandInServer.current; }
    public static ConsoleCommandSender getConsoleSender() { return StandInServer.current.console; }
    public static boolean dispatchCommand(CommandSender sender, String line) { return StandInServer.current.dispatch(sender, line); }
}
