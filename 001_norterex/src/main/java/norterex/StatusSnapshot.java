/*
 * Versioned record of combined check statuses for refs and pull request items, tied to the
 * repository state they were resolved against. Each instance, apart from EMPTY, is built through
 * create. create looks up each reported ref in the repository: refs it cannot find are dropped
 * from the lookup map, and refs now at another commit get state outdated. next raises the version
 * over a parent, rebase keeps the version with new repository data, and merge picks a snapshot by
 * comparing versions.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collection of current status checks.
 */
public class StatusSnapshot {
  /**
   * Version 0 with no statuses and no source, so a first call to next from it yields version 1.
   */
  public static final StatusSnapshot EMPTY = new StatusSnapshot(0L, Collections.emptyMap(), Collections.emptyMap(),
          Collections.emptyMap(), Repository4.empty(), null);

  // -----------------
  // Factory methods
  // -----------------
  public static @Nullable StatusSnapshot merge(@NotNull StatusSnapshot local,
                                                @NotNull StatusSnapshot upstream,
                                                @NotNull StatusSnapshot fallback) {
    // Returns local unchanged when its version is at least the fallback's; for example, local 5
    // against fallback 4 gives local. If local is behind but equals upstream's version, the
    // fallback's statuses are resolved again against local's repository and source, keeping
    // local's version. Otherwise it returns null.
    long v = local.version;
    if (v >= fallback.version) {
      return local;
    }
    if (v == upstream.version) {
      return create(fallback.byRef, fallback.byItem, local.data, local.source, v);
    }
    return null;
  }

  /**
   * Resolves the same statuses again against newer repository data, so outdated marks follow refs
   * that moved; the version stays the same.
   */
  static @NotNull StatusSnapshot rebase(@NotNull Repository4 data, @NotNull StatusSnapshot snapshot) {
    return create(snapshot.byRef, snapshot.byItem, data, snapshot.source, snapshot.version);
  }

  static @NotNull StatusSnapshot next(@NotNull Map byRef,
                                      @NotNull Map byItem,
                                      @NotNull Repository4 data,
                                      @NotNull ResourceUri repoStamp,
                                      @NotNull StatusSnapshot parent) {
    return create(byRef, byItem, data, repoStamp, parent.version + 1);
  }

  private final long version;
  /**
   * Statuses of refs known to the local repository; marked outdated where the ref has moved.
   */
  private final @NotNull Map byKey;
  /**
   * Statuses as reported, keyed by ref.
   */
  private final @NotNull Map byRef;
  /**
   * Keyed by the item's repository ref, as statusOf(PullRequestItem) reads it, and never checked
   * against the repository data.
   */
  private final @NotNull Map byItem;
  /**
   * Repository description the refs were resolved against.
   */
  private final @NotNull Repository4 data;
  /**
   * Repository the report originated from or null
   */
  private final @Nullable ResourceUri source;

  private StatusSnapshot(long version,
                         @NotNull Map byKey,
                         @NotNull Map byRef,
                         @NotNull Map byItem,
                         @NotNull Repository4 data,
                         @Nullable ResourceUri source) {
    this.version = version;
    this.byKey = byKey;
    this.byRef = byRef;
    this.byItem = byItem;
    this.data = data;
    this.source = source;
  }

  @Override
  public String toString() {
    return describe();
  }

  public @Nullable CombinedStatus statusOf(@NotNull PullRequestReviewBase review) {
    // Reads the checked map, so a review whose ref the repository does not know gets null.
    return (CombinedStatus) byKey.get(review.getRef());
  }

  public @Nullable CombinedStatus statusOf(@NotNull PullRequestItem item) {
    return (CombinedStatus) byItem.get(item.getRepository());
  }
  /**
   * @return Repository the report originated from or null
   */
  public @Nullable ResourceUri getSource() {
    return this.source;
  }

  public String describe() {
    return version + DebugFlags.identityTag(this);
  }

  private static StatusSnapshot create(@NotNull Map byRef,
                                       @NotNull Map byItem,
                                       @NotNull Repository4 data,
                                       @Nullable ResourceUri source,
                                       long version) {
    // Suppose a status was reported for commit A on a ref that now points to B. It is copied with
    // state outdated but keeps A as its commit. A ref that findId cannot resolve is left out of
    // the map.
    var byKey = new HashMap<CommitRef3, CombinedStatus>();
    for (CommitRef3 ref : (Set<CommitRef3>) byRef.keySet()) {
      var status = (CombinedStatus) byRef.get(ref);
      var remoteSha1 = data.findId(ref);
      if (remoteSha1 == null) {
        continue;
      }
      var statusSha1 = status.getRef();
      var state = Objects.equals(statusSha1, remoteSha1) ? status.getState() : CheckState.outdated;
      byKey.put(ref, new CombinedStatus(status.getName(), state, statusSha1, status.getDescription(), status.getDate(),
          status.getContext(), status.getAllChecks(), status.getFailures(), status.getOthers(), status.getSuccesses()));
    }
    return new StatusSnapshot(version, byKey, byRef, byItem, data, source);
  }
}
