/*
 * Forwards a graph source, its target repository and a forced flag to each provider that routing
 * visits. Extensions get refresh with their host matches. The review provider gets loadReviews
 * with the reset flag. Each visit's boolean result is returned unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionCallbackAdapter implements CandidateVisitor {
   /**
    * All three values are fixed at construction, so every visit in one routing pass receives the
    * same source, target and forced flag.
    */
   final GraphSource input;
   final Repository6 target;
   final boolean forced;

   ActionCallbackAdapter(PathRoutingProvider host, GraphSource source, Repository6 repo, boolean flag) {
      this.input = source;
      this.target = repo;
      this.forced = flag;
   }

   @Override
   public boolean invokeExtension(@NotNull AbstractPullRequestProvider currentSelection, RepositoryMatches matches) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
      if (currentSelection == null) {
         nullCheckFailed(0);
      }

      return currentSelection.refresh(this.input, this.target, this.forced, matches);
   }

   @Override
   public boolean invokeRepository(@NotNull PullRequestReviewProvider graphSource, boolean isReset) throws SourceException, RepositoryException {
      if (graphSource == null) {
         nullCheckFailed(1);
      }

      return graphSource.loadReviews(this.input, this.target, this.forced, isReset);
   }

   private static void nullCheckFailed(int n) {
      String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(string);
   }
}
