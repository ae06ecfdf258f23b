/*
 * Azure DevOps pull request held as a directed relation between a repository and the pull request
 * data; instances come only from the static create factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AzurePullRequest extends DirectedRelation {
   @NotNull
   public static AzurePullRequest create(@NotNull RepoRef repository, @NotNull Direction direction, @NotNull CommitInfo pullRequest) {
      return new AzurePullRequest(repository, direction, pullRequest);
   }

   private AzurePullRequest(@NotNull RepoRef repository, @NotNull Direction direction, @NotNull CommitInfo pullRequest) {
      super(repository, direction, pullRequest);
   }
}
