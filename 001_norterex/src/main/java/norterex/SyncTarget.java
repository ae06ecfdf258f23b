package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What one repository is synced with: the remote, the local branch and the branch it tracks.
 */
final class SyncTarget {
  /**
   * Both the pull's remote and the push target come from this entry.
   */
  @NotNull
  final RemoteRefs remoteEntry;
  @NotNull
  final CommitRef3 localBranch;
  @NotNull
  final CommitRef3 trackedBranch;
  final boolean autoSync;

  SyncTarget(@NotNull RemoteRefs remoteEntry, @NotNull CommitRef3 localBranch, @NotNull CommitRef3 trackedBranch, boolean autoSync) {
    this.remoteEntry = remoteEntry;
    this.localBranch = localBranch;
    this.trackedBranch = trackedBranch;
    this.autoSync = autoSync;
  }
}
