/*
 * CacheProvider that holds one LogChooserCacheHolder it creates itself, together with a client
 * factory supplied by the caller. It passes context creation on to a wrapped ContextFactory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DefaultCacheProvider implements CacheProvider {
    private final LogChooserCacheHolder cacheHolder;
    private final ContextFactory contextFactory;
    private final RepositoryClientFactory environmentFactory;

    public DefaultCacheProvider(
        final @NotNull RepositoryClientFactory environmentFactory,
        final @NotNull ContextFactory contextFactory) {
        // Each provider owns its own holder, so every presenter built with this provider shares
        // one cached log.
        this.cacheHolder = new LogChooserCacheHolder();
        this.contextFactory = contextFactory;
        this.environmentFactory = environmentFactory;
    }

    @Override
    public @NotNull RepositoryClientFactory getEnvironmentFactory() {
        return this.environmentFactory;
    }

    @Override
    public @NotNull LogChooserCacheHolder getCacheHolder() {
        return this.cacheHolder;
    }

    @Override
    public @NotNull BranchRepoContext create(final @NotNull EdtExecutor executor) {
        // Context creation goes to the wrapped factory, and its result is returned as it is.
        BranchRepoContext r = this.contextFactory.create(executor);
        return r;
    }
}
