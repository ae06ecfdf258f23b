/*
 * A commit as shown in the history, with its id, message, repository, lock and remote flags, and
 * an optional sync status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HistoryEntry
{
  Sha1Digest getCommitId();

  String getMessage();

  @Nullable
  PersonIdent2 getTag();

  boolean isLocked();

  boolean isRemote();

  boolean isSameAs (HistoryEntry o);

  @NotNull
  RepositoryInfo getRepository();

  @NotNull
  PushState getDetails();

  @Nullable
  CommitSyncStatus getSyncStatus();

}
