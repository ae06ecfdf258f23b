/*
 * Bundles a client factory and a shared log cache holder with context creation for log chooser
 * presenters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CacheProvider extends ContextFactory {
    public abstract @NotNull RepositoryClientFactory getEnvironmentFactory();

    public abstract @NotNull LogChooserCacheHolder getCacheHolder();
}
