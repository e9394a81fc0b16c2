/*
 * Bukkit plugin entry point. On enable it keeps a static reference to itself, writes the default
 * config if none exists, and hooks one EBCommand object to the "easybuttons" command as both
 * executor and tab completer. It then registers ButtonListener and logs a startup banner.
 */
package com.nordevio.knopfplugin;

import com.nordevio.knopfplugin.commands.EBCommand;
import com.nordevio.knopfplugin.listeners.ButtonListener;

import org.bukkit.plugin.java.JavaPlugin;

public final class KnopfPlugin extends JavaPlugin {

    /**
     * Set only in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static KnopfPlugin instance;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        EBCommand ebCommand = new EBCommand(this);
        // getCommand returns null when plugin.yml does not declare the command; in that case the
        // listener is still registered.
        if (getCommand("easybuttons") != null) {
            this.getCommand("easybuttons").setExecutor(ebCommand);
            this.getCommand("easybuttons").setTabCompleter(ebCommand);
        } else {
            getLogger().severe("Command 'easybuttons' not found in plugin.yml!");
        }

        getServer().getPluginManager().registerEvents(new ButtonListener(this), this);


        getLogger().info("================================");
        getLogger().info("   EasyButtons                  ");
        getLogger().info("   Status: ENABLED              ");
        getLogger().info("   Version: 1.0.0               ");
        getLogger().info("================================");
    }

    @Override
    public void onDisable() {
        getLogger().info("EasyButtons disabled. Goodbye!");
    }

    public static KnopfPlugin getInstance() {
        return instance;
    }
}
