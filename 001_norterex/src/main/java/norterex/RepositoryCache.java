package norterex;

import org.jetbrains.annotations.NotNull;

/** Acquires and releases repository instances, optionally using a shared cache. */
public class RepositoryCache {

/** Shared cache state. */
private static final StateCache cache = new StateCache();

/**
 * Acquire the configured Repository
 * @param context the configured context of the repository
 * @return the Repository instance
 */
public static synchronized WritableConfig acquire(@NotNull final ConfigContext context, final boolean cache1) {
	// Without caching a new instance is created; with caching the new instance is registered in
	// the shared cache through release.
	if (!cache1) {
		return WritableConfig.create(context);
	} else {
		final GitConfigLayer repository = GitConfigLayer.create(context);
		release(repository, cache1);
		return repository;

	}
}

/**
 * Release a Repository instance: with caching the cache is refreshed from it,
 * otherwise the repository is reloaded.
 * @param repository the repository instance
 */
public static synchronized void release(@NotNull final WritableConfig repository, final boolean cache2) {
	if (cache2) {
		// This cast requires cached repositories to be GitConfigLayer instances.
		GitConfigLayer.loadCached((GitConfigLayer) repository, cache);
	} else {
		repository.reload();
	}
}

/**
 * Clears the current state of the Repository cache
 */
public static synchronized void clearCache() {
	cache.clear();
}

}
