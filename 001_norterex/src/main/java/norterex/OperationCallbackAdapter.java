/*
 * Applies one commit graph to each provider that routing visits: extensions get applyUpdate with
 * their host matches, and the review provider gets applySelection with the reset flag. A null
 * provider fails with IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OperationCallbackAdapter implements CandidateVisitor {
   final CommitGraph operation;

   OperationCallbackAdapter(PathRoutingProvider host, CommitGraph graph) {
      this.operation = graph;
   }

   @Override
   public boolean invokeExtension(@NotNull AbstractPullRequestProvider currentSelection, RepositoryMatches matches) {
      if (currentSelection == null) {
         nullCheckFailed(0);
      }

      // matches is null on the visits made after the routing search, when this extension was not
      // chosen.
      return currentSelection.applyUpdate(this.operation, matches);
   }

   @Override
   public boolean invokeRepository(@NotNull PullRequestReviewProvider graphSource, boolean isReset) {
      if (graphSource == null) {
         nullCheckFailed(1);
      }

      return graphSource.applySelection(this.operation, isReset);
   }

   private static void nullCheckFailed(int n) {
      String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(string);
   }
}
