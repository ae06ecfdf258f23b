/*
 * Declares queries over a commit graph. They cover lookups of commits, branches, head and latest
 * commit, per-commit index, count, push state and lineage, and walks that feed commits to a
 * consumer or processor and may throw GitException.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryView {
   @NotNull
   RepoContext4 getRefStore();

   @NotNull
   Set<Sha1Digest> getTrackedRefs();

   /**
    * The contract promises a non-null result when required is true; only a call with false may get
    * null back for an unknown commit.
    */
   @Contract("_, true -> !null")
   @Nullable
   CommitHandle findCommit(@NotNull Sha1Digest commitId, boolean required);

   int getIndex(CommitHandle entry);

   boolean isPresent(CommitHandle entry);

   /**
    * Null when the given ref has no branch entry in this view.
    */
   @Nullable
   BranchTrackingStatus findBranch(@NotNull CommitRef3 branch);

   @Nullable
   RefSummary getHead();

   int countCommits(@NotNull CommitHandle entry);

   void walk(@NotNull CommitHandle entry, @NotNull CommitIdConsumer consumer) throws GitException;

   @NotNull
   PushState getPushState(@NotNull CommitHandle entry);

   @NotNull
   BranchState2 getLineage(@NotNull Sha1Digest commitId);

   @NotNull
   BranchState2 getLineageOf(@NotNull CommitHandle entry);

   @Nullable
   Sha1Digest getLatestCommit();

   @Nullable
   Sha1Digest getBranchCommit(@NotNull CommitRef3 branch);

   void visitAll(@NotNull Set commits, @NotNull NetProcessor processor) throws GitException;

   @NotNull
   CommitComparator getStatus();

   int getCount();

   @NotNull
   NodeIndexRange getNodeIndexRange();
}
