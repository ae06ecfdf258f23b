/*
 * Commit source for cherry-pick drops, with an optional commit id, a required branch state and a
 * pending flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitNodeInfo {
  @Nullable
  Sha1Digest getCommitId();

  @NotNull
  BranchState2 getBranchState();

  boolean isPending();
}
