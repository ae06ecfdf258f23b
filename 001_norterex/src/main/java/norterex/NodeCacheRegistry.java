/*
 * Hands out per-repository node and subtree caches from one shared instance, keyed by the
 * repository's common directory, so layouts sharing that directory share one cache pair. The map
 * holds the pairs only weakly; strong references live in an LRU list that is trimmed to the
 * configured limit on each lookup. Both public getters are synchronized and are getCache's only
 * callers, so the map and list are touched under the instance lock.
 */
package norterex;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NodeCacheRegistry {

    private static final Logger2 LOG = Log.getLogger("git.node.cache");
    private static final NodeCacheRegistry INSTANCE = new NodeCacheRegistry();
    /**
     * Read once at class load, so later changes to the setting are not seen here.
     */
    private static final int maxCaches = new NodeCacheLimitProp().getValue();

    public static NodeCacheRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized NodeCache getCommitIndex(@NotNull RepositoryLayout location) {

        return getCache(location).commitCache;
    }

    public synchronized SubtreeCache getRefIndex(@NotNull RepositoryLayout location) {

        return getCache(location).subtreeCache;
    }

    @NotNull
    private RepositoryCaches getCache(@NotNull RepositoryLayout location) {

        final Path commonDir = location.getCommonDir();
        final WeakReference<RepositoryCaches> ref = cachesByPath.get(commonDir);
        // A cleared reference counts as absent, so an evicted pair that has been reclaimed is
        // opened afresh.
        RepositoryCaches result = ref != null ? ref.get() : null;

        if (result == null) {
            result = new RepositoryCaches(
                    NodeCache.open(commonDir),
                    SubtreeCache.open(commonDir)
            );

            cachesByPath.put(commonDir, new WeakReference<>(result));
            LOG.debug("Setting up node cache " + DebugFlags.identityTag(result.commitCache) + " for '" + commonDir + "'");
        }

        LOG.debug("Using node cache " + DebugFlags.identityTag(result.commitCache) + " for '" + commonDir + "'");
        // Most recently used cache goes first
        lruCaches.remove(result);
        lruCaches.add(0, result);

        // A limit below 1 means no limit
        if (maxCaches >= 1 && lruCaches.size() > maxCaches) {
            // Copied first because removing from the list would break the subList view; with limit
            // 2 and four entries, the last two are dropped.
            for (final RepositoryCaches nodeCache : new ArrayList<>(lruCaches.subList(maxCaches, lruCaches.size()))) {
                final Path cacheKey = nodeCache.commitCache.getPath();
                LOG.debug("Disposing node cache " + DebugFlags.identityTag(nodeCache) + " for '" + cacheKey + "'");
                lruCaches.remove(nodeCache);
            }
        }
        return result;
    }

    private final List<RepositoryCaches> lruCaches = new ArrayList<>();
    private final Map<Path, WeakReference<RepositoryCaches>> cachesByPath = new HashMap<>();
}
