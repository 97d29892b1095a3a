/* Stand-in for the Minecraft server's Bukkit API: holds one provider for each service. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public final class SimpleServicesManager implements ServicesManager {

    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider) {
        // Replaces; Bukkit keeps every provider, by priority.
        providers.put(service, new RegisteredServiceProvider<>(provider));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
