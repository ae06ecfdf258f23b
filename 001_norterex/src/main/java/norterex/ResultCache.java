/*
 * Keeps two per-repository stores keyed by root path. Branch-content results are confined to the
 * SWT thread. Review states are guarded by synchronizing on their map. Each read of a result first
 * prunes cached roots that no longer belong to the repository model matched for the key through
 * the panel.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResultCache implements SnapshotCache, ReviewStateStore {
  private final WorkTreeFrame panel;
  private final Map results = new HashMap();
  /**
   * Review states keyed by repository root path; read and written from any thread.
   */
  private final Map reviewStates = new HashMap();

  public ResultCache(WorkTreeFrame panel) {
    this.panel = panel;
  }

  @Override
  public @Nullable BranchContent get(@NotNull RepoPaths key) {
    DisplayManager.checkSwtThread();

    Pair result = RepoLookup.findMatch(key, panel);

    // With no matching model the result is null and nothing is pruned.
    if (result == null) {
      return null;
    }

    Set<Path> keys = ((WorkTreeModel) result.first).getRepositoryKeys().stream().map(scopedRepo -> scopedRepo.getRootPath()).collect(Collectors.toSet());

    // Pruning runs on every get; e.g. cached roots {A, B} with model roots {A} leave only A.
    results.keySet().removeIf(k -> !keys.contains(k));

    return (BranchContent) results.get(key.getRootPath());
  }

  @Override
  public void put(@NotNull RepoPaths key, @Nullable BranchContent value) {
    DisplayManager.checkSwtThread();

    // A null value is stored as a mapping, and get returns null for it just as for an absent key.
    results.put(key.getRootPath(), value);
  }

  public void removeResult(@NotNull RepoPaths requestBase) {
    DisplayManager.checkSwtThread();

    results.remove(requestBase.getRootPath());
  }

  @Override
  public @Nullable RepositoryReviewState findState(@NotNull RepoPaths repository) {
    // Locking on the map itself makes reads and writes exclusive, because both methods use the
    // same lock.
    synchronized (reviewStates) {
      return (RepositoryReviewState) reviewStates.get(repository.getRootPath());
    }
  }

  @Override
  public void setState(@NotNull RepoPaths repository, @Nullable RepositoryReviewState state) {
    synchronized (reviewStates) {
      // A null state clears the entry.
      if (state == null) {
        reviewStates.remove(repository.getRootPath());
      } else {
        reviewStates.put(repository.getRootPath(), state);
      }
    }
  }
}
