/* Stand-in for the Minecraft server's Bukkit API: something that happens on the server, handed to the listeners. */
package org.bukkit.event;

public abstract class Event {
}
