/*
 * Watcher listener that answers both path-change and update events by asking its IndexCache to
 * drop unwatched index states; the event arguments themselves are ignored.
 */
package com.miratra.norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.RepositoryEventListener;

class IndexCacheListener implements RepositoryEventListener {
  final IndexCache owner;

  IndexCacheListener(final IndexCache owner) {
    this.owner = owner;
  }

  @Override
  public void onPathsChanged(final @NotNull Set paths) {
    owner.invalidateStale();
  }

  @Override
  public void onUpdated(final @NotNull Set paths, final @NotNull List uows, final @NotNull Set pathsAffectedByUows) {
    owner.invalidateStale();
  }
}
