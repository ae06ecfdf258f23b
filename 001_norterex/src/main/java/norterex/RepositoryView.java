package norterex;

import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of a repository's commit graph.
 */
public interface RepositoryView {
   @NotNull
   RepoContext4 getRefStore();

   @NotNull
   Set getTrackedRefs();

   /**
    * With required set to true the result is never null.
    */
   @Contract("_, true -> !null")
   @Nullable
   TreeEntry findCommit(@NotNull Sha1Digest commitId, boolean required);

   int getIndex(TreeEntry entry);

   boolean isPresent(TreeEntry entry);

   @Nullable
   CacheKey2 findBranch(@NotNull CommitRef3 branch);

   @Nullable
   RefSummary getHead();

   int countCommits(@NotNull TreeEntry entry);

   void walk(@NotNull TreeEntry entry, @NotNull CommitConsumer2 consumer) throws GitException;

   @NotNull
   PushState getCommitInfo(@NotNull TreeEntry entry);

   @NotNull
   BranchState2 getLineage(@NotNull Sha1Digest commitId);

   @NotNull
   BranchState2 getLineageOf(@NotNull TreeEntry entry);

   @Nullable
   Sha1Digest getLatestCommit();

   @Nullable
   Sha1Digest getBranchCommit(@NotNull CommitRef3 branch);

   void visitAll(@NotNull Set commits, @NotNull NetProcessor processor) throws GitException;

   @NotNull
   CommitComparator getStatus();

   int getCount();

   @NotNull
   CommitSource4 getConfig();
}
