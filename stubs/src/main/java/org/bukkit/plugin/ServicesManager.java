/* Stand-in for the Minecraft server's Bukkit API: the services, such as Vault's Permission, that plug-ins provide. */
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
