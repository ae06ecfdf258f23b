/*
 * Abstract comment layer that adds no state of its own. Its constructor passes every argument
 * unchanged to BaseComment, so identity, equality and hashing come from the comment id and parent
 * there.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * General Bitbucket Server pull request comment activity.
 */
public abstract class CommentActivity extends BaseComment
{
  protected CommentActivity(@NotNull BitbucketServerRepositoryId remote, long sequenceNumber, long remoteId,
                               @NotNull Sha1Digest digest, @NotNull Date date,
                               @NotNull AuthorName name, @NotNull String message,
                               @Nullable BaseComment parent)
  {
    super( remote, sequenceNumber, remoteId, digest, date, name, message, parent );
  }
}
