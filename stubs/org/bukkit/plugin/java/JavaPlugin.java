// Stand-in for the Bukkit server API: a plugin, with its plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.*;
import org.bukkit.Server;
import org.bukkit.StandInServer;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final StandInServer server = StandInServer.current;
    private final String name = server.pluginName;
    private final File configFile = new File(server.folder, "plugins/" + name + "/config.yml");
    private final Logger logger = new Logger(name, null) {
        @Override public void log(LogRecord record) { server.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
    };
    private FileConfiguration config;

    public void onEnable() {}
    public void onDisable() {}
    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.commands.get(name); }
    /**
     * Unlike Bukkit, no defaults from the bundled config.yml are attached, so a missing key gives
     * only the caller's default.
     */
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() { config = FileConfiguration.load(configFile); }
    public void saveConfig() {
        try { getConfig().save(configFile); } catch (IOException e) { logger.severe("Could not save " + configFile + ": " + e); }
    }
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
