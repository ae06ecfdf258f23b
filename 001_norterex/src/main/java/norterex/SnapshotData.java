/*
 * Holds one cached repository snapshot. It always has a revision, a commit net and a topo commit
 * cache, and may also have tracking, tag, property and status data. fromNode looks up the cached
 * snapshot in the node's repository model and returns null when the node has no repository.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SnapshotData {
  private final int revision;
  private final CommitNet state;
  private final BranchTracking details;
  private final TrackingGraph summary;
  private final Set tags;
  private final Map properties;
  private final TopoCommitCache links;
  private final BranchStatusInfo extras;

  public static @Nullable SnapshotData fromNode(@NotNull ScopedRepo node) {
    WorkTreeModel repo = node.getRepo();
    return repo == null ? null : repo.getCached(node);
  }

  /**
   * The sets and maps are stored by reference, not copied.
   */
  public SnapshotData(int revision, @NotNull CommitNet state, @Nullable BranchTracking details, @Nullable TrackingGraph summary, @Nullable Set tags, @Nullable Map properties, @NotNull TopoCommitCache links, @Nullable BranchStatusInfo extras) {
    this.state = state;
    this.details = details;
    this.summary = summary;
    this.tags = tags;
    this.properties = properties;
    this.links = links;
    this.revision = revision;
    this.extras = extras;
  }

  public int getRevision() {
    return revision;
  }

  public @NotNull CommitNet getState() {
    return state;
  }

  public @Nullable BranchTracking getDetails() {
    return details;
  }

  public @Nullable TrackingGraph getSummary() {
    return summary;
  }

  public @Nullable Set getTags() {
    // Tags and properties are returned as read-only views, so callers cannot modify them, but
    // changes made through the original collection still show; null stays null.
    return tags != null ? Collections.unmodifiableSet(tags) : null;
  }

  public @Nullable Map getProperties() {
    return properties != null ? Collections.unmodifiableMap(properties) : null;
  }

  /**
   * Package-private, so only code in this package can reach the topo cache.
   */
  @NotNull TopoCommitCache getLinks() {
    return links;
  }

  public @Nullable BranchStatusInfo getExtras() {
    return extras;
  }
}
