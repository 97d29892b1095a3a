/* Stand-in for the Minecraft server's Bukkit API: whoever can send a command and receive replies. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();
}
