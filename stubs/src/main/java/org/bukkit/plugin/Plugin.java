/* Stand-in for the Minecraft server's Bukkit API: a plug-in. */
package org.bukkit.plugin;

public interface Plugin {

    void onEnable();

    void onDisable();
}
