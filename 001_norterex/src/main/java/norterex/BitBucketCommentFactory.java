/*
 * Declares one method that builds a comment holder from repository, sequence number, comment id,
 * digest, date, author and text, optionally linked to a parent holder.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper interface for creating comment instances.
 */
interface BitBucketCommentFactory
{
  /**
   * parent is nullable, so a comment can be created without a parent holder.
   */
  PullRequestHolder createComment( @NotNull BitbucketServerRepositoryId repositoryId, long sequenceNumber, long commentId,
                                         @NotNull Sha1Digest digest, @NotNull Date date,
                                         @NotNull AuthorName author,
                                         @NotNull String text,
                                         @Nullable PullRequestHolder parent );
}
