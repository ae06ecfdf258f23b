/*
 * Represents a commit's position relative to its upstream as an immutable value: a sync state plus
 * diverged and at-remote-head flags. Instances are never built outside this class; of maps each
 * allowed combination to one shared constant, so equal statuses are the same object.
 * SyncStatusTable produces these per commit, and HistoryEntry exposes one through getSyncStatus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CommitSyncStatus
{
  /**
   * Only AHEAD and NONE are public constants; the other combinations are reachable only through
   * of, which checks them first.
   */
  public static final @NotNull CommitSyncStatus AHEAD = new CommitSyncStatus (SyncState.AHEAD, false, false);
  public static final @NotNull CommitSyncStatus NONE = new CommitSyncStatus (SyncState.NONE, false, false);

  private static final @NotNull CommitSyncStatus AHEAD_DIVERGED = new CommitSyncStatus (SyncState.AHEAD, true, false);
  private static final @NotNull CommitSyncStatus BEHIND = new CommitSyncStatus (SyncState.BEHIND, false, false);
  private static final @NotNull CommitSyncStatus BEHIND_AT_REMOTE_HEAD = new CommitSyncStatus (SyncState.BEHIND, false, true);
  private static final @NotNull CommitSyncStatus BEHIND_DIVERGED = new CommitSyncStatus (SyncState.BEHIND, true, false);
  private static final @NotNull CommitSyncStatus BEHIND_DIVERGED_AT_REMOTE_HEAD = new CommitSyncStatus (SyncState.BEHIND, true, true);
  private static final @NotNull CommitSyncStatus NONE_AT_REMOTE_HEAD = new CommitSyncStatus (SyncState.NONE, false, true);

  /**
   * Picks the shared instance for a combination, e.g. (BEHIND, true, false) returns
   * BEHIND_DIVERGED. The combination AHEAD with atRemoteHead, and NONE with diverged, are rejected
   * by assertions.
   */
  public static @NotNull CommitSyncStatus of (
    final @NotNull SyncState state,
    final boolean diverged,
    final boolean atRemoteHead)
  {
    if (state == SyncState.AHEAD)
    {
      // An ahead commit cannot also be the remote head, so no constant exists for that case.
      Assertions.assertTrueStrict (!atRemoteHead, "!remoteHead");
      return diverged
        ? AHEAD_DIVERGED
        : AHEAD;
    }
    if (state == SyncState.BEHIND)
    {
      if (atRemoteHead)
        return diverged
          ? BEHIND_DIVERGED_AT_REMOTE_HEAD
          : BEHIND_AT_REMOTE_HEAD;
      return diverged
        ? BEHIND_DIVERGED
        : BEHIND;
    }
    // Any state other than AHEAD or BEHIND must be NONE, and a NONE commit is never diverged.
    Assertions.assertTrue (state == SyncState.NONE);
    Assertions.assertTrue (!diverged);
    return atRemoteHead
      ? NONE_AT_REMOTE_HEAD
      : NONE;
  }

  private final @NotNull SyncState state;
  private final boolean diverged;
  private final boolean atRemoteHead;

  private CommitSyncStatus (final @NotNull SyncState state, final boolean diverged, final boolean atRemoteHead)
  {
    this.state = state;
    this.diverged = diverged;
    this.atRemoteHead = atRemoteHead;
  }

  public @NotNull SyncState getState()
  {
    return state;
  }

  public boolean isDiverged()
  {
    return diverged;
  }

  public boolean isAtRemoteHead()
  {
    return atRemoteHead;
  }

}
