/* Stand-in for the Minecraft server's Bukkit API: a command that a plug-in's plugin.yml names, run by its executor. */
package org.bukkit.command;

public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // This stub only calls the executor. Bukkit also checks the sender's permission, and sends
        // the usage message when the executor returns false.
        return executor.onCommand(sender, this, label, args);
    }
}
