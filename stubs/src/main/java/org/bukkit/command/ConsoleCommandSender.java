/* Stand-in for the Minecraft server's Bukkit API: the server's console. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
