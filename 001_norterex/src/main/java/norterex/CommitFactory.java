/*
 * Contract for making commit nodes: plain commits from an id with state, filter, push, sync,
 * cutline and graft flags, nodes that stand for a ref with a reset mode, copies of existing nodes,
 * and linking a copy to its original within a node map.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitFactory
{
  CommitNode createCommit( @NotNull final Sha1Digest commitId,
                                  final int state,
                                  final boolean followsFilter,
                                  final PushState pushState,
                                  @Nullable final CommitSyncStatus syncStatus,
                                  final boolean followsCutline,
                                  final boolean follwsGraftedCommit );

  CommitNode createRefCommit( @NotNull final String refName,
                              @NotNull final ResetMode mode );

  CommitNode copyCommit( CommitNode commit );

  void linkCommits( CommitNode original, CommitNode commit, Map commitNodes );
}
