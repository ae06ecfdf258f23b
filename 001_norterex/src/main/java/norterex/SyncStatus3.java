package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Interned values: of() always returns one of the shared constants, so they can be compared by
 * identity.
 */
public class SyncStatus3
{
  public static final @NotNull SyncStatus3 AHEAD = new SyncStatus3 (SyncState.AHEAD, false, false);
  public static final @NotNull SyncStatus3 NONE = new SyncStatus3 (SyncState.NONE, false, false);

  private static final @NotNull SyncStatus3 AHEAD_DIVERGED = new SyncStatus3 (SyncState.AHEAD, true, false);
  private static final @NotNull SyncStatus3 BEHIND = new SyncStatus3 (SyncState.BEHIND, false, false);
  private static final @NotNull SyncStatus3 BEHIND_AT_REMOTE_HEAD = new SyncStatus3 (SyncState.BEHIND, false, true);
  private static final @NotNull SyncStatus3 BEHIND_DIVERGED = new SyncStatus3 (SyncState.BEHIND, true, false);
  private static final @NotNull SyncStatus3 BEHIND_DIVERGED_AT_REMOTE_HEAD = new SyncStatus3 (SyncState.BEHIND, true, true);
  private static final @NotNull SyncStatus3 NONE_AT_REMOTE_HEAD = new SyncStatus3 (SyncState.NONE, false, true);

  public static @NotNull SyncStatus3 of (
    final @NotNull SyncState state,
    final boolean diverged,
    final boolean atRemoteHead)
  {
    if (state == SyncState.AHEAD)
    {
      // A commit ahead of upstream cannot be the upstream head itself.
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
    // NONE can never be diverged; only AHEAD and BEHIND carry that flag.
    Assertions.assertTrue (state == SyncState.NONE);
    Assertions.assertTrue (!diverged);
    return atRemoteHead
      ? NONE_AT_REMOTE_HEAD
      : NONE;
  }

  private final @NotNull SyncState state;
  private final boolean diverged;
  private final boolean atRemoteHead;

  private SyncStatus3 (final @NotNull SyncState state, final boolean diverged, final boolean atRemoteHead)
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
