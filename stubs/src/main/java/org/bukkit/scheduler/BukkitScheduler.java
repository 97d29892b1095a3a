/* Stand-in for the Minecraft server's Bukkit API: runs tasks on the server's thread. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task once, after the delay in ticks (20 a second). */
    void runTaskLater(Plugin plugin, Runnable task, long delay);
}
