package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Caches a {@link BranchFilter} per commit ID and applies them to the commits of a {@link CommitGraph}.
 */
public abstract class CommitAnnotationCache {
  private final Map annotations;

  /**
   * Creates a new {@link CommitAnnotationCache}.
   */
  public CommitAnnotationCache() {
    // Guarded by synchronizing on itself in every method, not by a concurrent map type.
    this.annotations = new HashMap();
  }

  /**
   * Adds the {@code lane} associated with {@code commitId} to the data set.
   * If the {@code commitId} is already associated with another lane, it is replaced.
   *
   * @param commitId the commit ID of the commit with the {@code lane}
   * @param lane the {@link BranchFilter} to add to the data set
   */
  public void putAnnotation(@NotNull Sha1Digest commitId, @NotNull BranchFilter lane) {
    synchronized (annotations) {
      annotations.put(commitId, lane);
    }
  }

  /**
   * Applies all annotations found in the stored map to the supplied {@link CommitGraph}.
   *
   * @param generator the {@link CommitGraph} to apply the annotations to
   */
  public void applyAnnotations(@NotNull CommitGraph generator) {
    // Held for the whole pass so a concurrent putAnnotation cannot change lanes in the middle of
    // it.
    synchronized (annotations) {
      List<CommitNode> commits = generator.getNodes();
      for (CommitNode commit : commits) {
        Sha1Digest id = commit.getCommitId();
        // Commits with no ID or no entry get a null lane, which clears any lane set before.
        commit.setExtra(id != null ? (BranchFilter) annotations.get(id) : null);
      }
    }
  }

  /**
   * Returns a map of all the commit IDs with their associated {@link BranchFilter}s.
   *
   * @return a map of commit IDs to branch filters
   */
  public Map getAnnotations() {
    synchronized (annotations) {
      // A copy is returned, so callers can read it without holding the lock and cannot change the
      // cache.
      return new HashMap(annotations);
    }
  }
}
