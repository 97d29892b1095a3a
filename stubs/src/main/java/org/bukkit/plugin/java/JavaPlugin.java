/* Stand-in for the Minecraft server's Bukkit API: the base of a plug-in's main class, which the server creates from its plugin.yml. */
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    /** The command that the plug-in's plugin.yml names, found without regard to case, or null. */
    public PluginCommand getCommand(String name) {
        // Not checked as this plug-in's own, unlike Bukkit.
        return getServer().getPluginCommand(name);
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
