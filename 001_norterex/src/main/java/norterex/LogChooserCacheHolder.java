package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogChooserCacheHolder {
    /** A cache limit above which we will discard the cache and load it from
     * scratch.
     */
    private static final int cacheSizeLimit = SystemProperties.getInt("logchooser.cache", 0, Integer.MAX_VALUE, 10000);

    private RepositoryLog cache;

    public RepositoryLog getOrCreateCache(final @NotNull RepoPaths repository, final @NotNull CacheFactory provider) throws GitException {
        if (this.cache == null) {
            ;
        }   else if (!this.cache.getRepository().getRootPath().equals(repository.getRootPath())) {
            ;
        }   else if (this.cache.getGraph().getNodeCount() > LogChooserCacheHolder.cacheSizeLimit) {
            ;
        }   else if (this.cache.getState().isLimitReached()) {
            ;
        }   else {
            return this.cache;
        }

        /* Create a new cache; we will replace the old one if the root log
         * resource is for another repository.
         */
        this.cache = provider.createCache();
        // The factory must build the log for the repository it was asked for.
        Assertions.assertTrue(this.cache.getRepository().getRootPath().equals(repository.getRootPath()));
        return this.cache;
    }

    public void clearCache() {
        this.cache = null;
    }
}
