/*
 * Keeps per-repository index and packed-refs data in memory, keyed by bare git dir or work tree.
 * resolve rebuilds an index when none is cached or it is out of date, and stores it only while a
 * watched repository covering that path is in use; the listener registered in the constructor
 * calls invalidateStale on watcher events to drop index states no longer covered. Packed refs are
 * reloaded when the file's modification time changes or a reload is forced. Every public method
 * synchronizes on the instance, so lookups and pruning never interleave on the maps.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import norterex.Defaults;
import norterex.RepositoryException;
import norterex.GitRepository;
import norterex.Log;
import norterex.Logger2;
import norterex.PackedRefs;
import norterex.PackedRefsReader;
import norterex.RepoIndex;
import norterex.RepositoryListEntry;
import norterex.RepositoryLocator;
import norterex.RepoIndexProvider;

final class IndexCache implements RepoIndexProvider, PackedRefsReader {
  private static final Logger2 log = Log.getLogger("norterex.index.cache");

  /**
   * Holds only paths that were watched at the time their index was stored.
   */
  private final Map states = new HashMap();
  private final Map packedRefs = new HashMap();
  private final RepositoryLocator watcher;

  public IndexCache(final RepositoryLocator watcher) {
    this.watcher = watcher;
    watcher.addListener(new IndexCacheListener(this));
  }

  @Override
  synchronized public RepoIndex resolve(final @NotNull GitRepository repository) {
    final Path cachePath = resolveCachePath(repository);

    RepoIndex repoIndex = (RepoIndex) states.get(cachePath);
    if (repoIndex == null || !RepoIndex.isUpToDate(repoIndex, repository)) {
      states.remove(cachePath);
      final long start = System.nanoTime();
      // The previous index's walk state, if any, is still handed to the rebuild even though the
      // stale entry was already removed from the map.
      repoIndex = RepoIndex.create(repository, Defaults.NO_OP, repoIndex != null ? repoIndex.getWalkState() : null);
      final long end = System.nanoTime();
      log.info("Reading index for " + cachePath + " took " + (end - start) / 1000000 + "ms: " + repoIndex.describeWalk());

      // Unwatched paths still get a fresh index but nothing is cached, so every call for them
      // rebuilds it.
      if (isWatched(cachePath)) {
        log.info("Caching state for " + cachePath);
        states.put(cachePath, repoIndex);
      }
    }

    return repoIndex;
  }

  @Override
  synchronized public PackedRefs readPackedRefs(final @NotNull GitRepository repository, final boolean force) throws RepositoryException {
    final Path cachePath = resolveCachePath(repository);

    PackedRefsCache cache = (PackedRefsCache) packedRefs.get(cachePath);
    if (cache == null || !PackedRefsCache.isCurrent(cache, repository) || force) {
      // Removing before loading means a failed load leaves no stale entry behind, and the next
      // call tries again.
      packedRefs.remove(cachePath);
      cache = PackedRefsCache.load(repository);
      packedRefs.put(cachePath, cache);
    }

    return cache.packedRefs;
  }

  synchronized public void invalidateStale() {
    // Iterate over a copy, since disposeStatesUnder removes keys from the live map.
    final HashSet cachePaths = new HashSet(states.keySet());
    for (final Iterator i = cachePaths.iterator(); i.hasNext();) {
      final Path cachePath = (Path) i.next();
      if (!isWatched(cachePath)) {
        disposeStatesUnder(cachePath);
      }
    }
  }

  private void disposeStatesUnder(final @NotNull Path cachePathParent) {
    final HashSet cachePaths = new HashSet(states.keySet());
    for (final Iterator i = cachePaths.iterator(); i.hasNext();) {
      final Path cachePath = (Path) i.next();
      if (cachePath.startsWith(cachePathParent)) {
        log.info("Disposing states " + cachePath);
        states.remove(cachePath);
      }
    }
  }

  private boolean isWatched(final @NotNull Path cachePath) {
    Path path = cachePath;
    // Climbs toward the root: for /a/b it checks /a/b, /a, then /, stopping at the first
    // repository entry that is in use.
    while (path != null) {
      final RepositoryListEntry repositoryLock = watcher.findRepository(path);
      if (repositoryLock != null && repositoryLock.isInUse()) {
        return true;
      }
      path = path.getParent();
    }

    return false;
  }

  private static @NotNull Path resolveCachePath(final @NotNull GitRepository repository) {
    if (repository.isBare()) {
      return repository.getGitDir();
    } else {
      return repository.requireWorkTree();
    }
  }
}
