/*
 * Answers the sync status of a commit from one repository snapshot: sets of ahead, behind and
 * diverged commit ids, plus the local and remote head. fromSnapshot builds the table once, and
 * getStatus is then asked per commit. The sets are either all present or all absent, which decides
 * which of getStatus's branches applies.
 */
package norterex;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyncStatusTable
{
  public static SyncStatusTable fromSnapshot (final @NotNull RepositoryView repo)
  {
    RepoContext4 refStore = repo.getRefStore();
    // Without a head value everything is null, and getStatus returns null for every commit.
    if (refStore.getHeadValue() == null)
      return new SyncStatusTable (null, null, null, null, null);

    RefSummary head = repo.getHead();
    // With a head value but no head summary, only the latest commit is kept, so getStatus reports
    // AHEAD for any commit.
    if (head == null)
      return new SyncStatusTable (null, null, null, repo.getLatestCommit(), null);

    return new SyncStatusTable (head.getLocalBranches(), head.getRemoteBranches(), head.getTrackedRefs(),
      head.getHeadRef(), head.getUpstreamRef());
  }

  private final @Nullable Set<Sha1Digest> aheadCommits;
  private final @Nullable Set<Sha1Digest> behindCommits;
  private final @Nullable Set<Sha1Digest> divergedCommits;
  private final @Nullable Sha1Digest headCommit;
  private final @Nullable Sha1Digest remoteHeadCommit;

  private SyncStatusTable (
    final @Nullable Set<Sha1Digest> aheadCommits,
    final @Nullable Set<Sha1Digest> behindCommits,
    final @Nullable Set<Sha1Digest> divergedCommits,
    final @Nullable Sha1Digest headCommit,
    final @Nullable Sha1Digest remoteHeadCommit)
  {
    this.aheadCommits = aheadCommits;
    this.behindCommits = behindCommits;
    this.divergedCommits = divergedCommits;
    this.headCommit = headCommit;
    this.remoteHeadCommit = remoteHeadCommit;
  }

  /**
   * Checks membership in a fixed order: ahead, then behind, then remote head. For example, a
   * commit in the behind set that equals the remote head yields BEHIND with atRemoteHead true.
   */
  public @Nullable CommitSyncStatus getStatus (final @NotNull Sha1Digest commitId)
  {
    // All three sets come from the same summary, so they are null together.
    if (aheadCommits != null && behindCommits != null && divergedCommits != null)
    {
      final boolean diverged = divergedCommits.contains (commitId);
      final boolean atRemoteHead = Objects.equals (remoteHeadCommit, commitId);
      // Diverged is only a flag; a commit counts as ahead or behind only through those two sets.
      if (aheadCommits.contains (commitId))
      {
        // CommitSyncStatus.of forbids an ahead commit at the remote head, so the sets are dumped
        // into the exception instead.
        if (atRemoteHead)
        {
          final StringBuilder dump = new StringBuilder();
          String aheadDump = aheadCommits.stream().map (o -> o.toHexString()).collect (Collectors.joining (","));
          dump.append ("AHEAD: ").append (aheadDump).append ("\n");
          String behindDump = behindCommits.stream().map (o -> o.toHexString()).collect (Collectors.joining (","));
          dump.append ("BEHIND: ").append (behindDump).append ("\n");
          String divergedDump = divergedCommits.stream().map (o -> o.toHexString()).collect (Collectors.joining (","));
          dump.append ("DIVERGED: ").append (divergedDump).append ("\n");
          dump.append ("HEAD: ").append (headCommit != null ? headCommit.toHexString() : "<null>").append ("\n");
          dump.append ("REMOTE: ").append (remoteHeadCommit != null ? remoteHeadCommit.toHexString() : "<null>").append ("\n");
          throw new LocalizedException ("!remoteHead", dump.toString());
        }
        else
        {
          // atRemoteHead is false on this branch.
          return CommitSyncStatus.of (SyncState.AHEAD, diverged, atRemoteHead);
        }
      }
      else if (behindCommits.contains (commitId))
      {
        return CommitSyncStatus.of (SyncState.BEHIND, diverged, atRemoteHead);
      }
      else if (atRemoteHead)
      {
        // At the remote head but neither ahead nor behind, so it is in sync; diverged is forced
        // false as CommitSyncStatus.of requires.
        return CommitSyncStatus.of (SyncState.NONE, false, true);
      }
      else
      {
        // The commit is in none of the sets and is not the remote head, so it has no status.
        return null;
      }
    }
    else if (headCommit != null)
    {
      // Reached only when the sets are absent but a head commit is known.
      return CommitSyncStatus.AHEAD;
    }
    // Nothing is known about this repository.
    return null;
  }
}
