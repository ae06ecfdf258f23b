/*
 * Callback for one routing visit, either an extension with optional host matches or the review
 * provider with a flag; returning true marks the visited provider as accepting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CandidateVisitor {
   boolean invokeExtension(@NotNull AbstractPullRequestProvider provider, @Nullable RepositoryMatches matches) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException;

   boolean invokeRepository(@NotNull PullRequestReviewProvider repository, boolean filter) throws SourceException, RepositoryException;
}
