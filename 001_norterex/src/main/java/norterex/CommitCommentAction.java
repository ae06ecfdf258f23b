/*
 * Adds a comment on a file path, optionally at a line and under a parent anchor, to the pull
 * request that owns the given commit. applyTo looks that pull request up in the hosting data cache
 * for the repository and passes its edge commit to the service's thread-comment call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitCommentAction extends AzureDevOpsTask
{
   private final Sha1Digest commit;
   private final CommentAnchor parent;
   private final Integer line;
   private final String path;
   private final AzureDevOpsService commentLocator;

   public CommitCommentAction(@NotNull Sha1Digest commit, @Nullable CommentAnchor parent, @Nullable Integer line, @NotNull String path, AzureDevOpsService commentLocator, ServiceLocator serviceLocator) {
      super(serviceLocator);

      this.commit = commit;
      this.parent = parent;
      this.line = line;
      this.path = path;
      this.commentLocator = commentLocator;
   }

   @Override
   protected void applyTo(@NotNull RepoPaths repoPaths, @NotNull PullRequestService service, @NotNull TouchedProviderListener listener) throws GitException
   {
      AzurePullRequest pullRequest = (AzurePullRequest)HostingDataCache.findNodeFor(this.commit, this.commentLocator.getState(repoPaths));

      // Comments can only be placed on a pull request: a commit with no matching pull request in
      // the cached state fails with a user-facing explanation.
      if (pullRequest == null)
      {
         throw new GitException("Can\'t add comment to plain commit.", "You have to fetch a pull request first, select the resulting merge commit and add comments there.");
      }
      else
      {
         service.addThreadComment(this.path, this.parent, this.line, (CommitInfo) pullRequest.getEdge());
      }
   }
}
