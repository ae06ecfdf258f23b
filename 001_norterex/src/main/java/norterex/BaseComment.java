/*
 * Holds a pull request comment's server-side comment id and its optional parent comment on top of
 * the shared activity data. Equality and hashing for the subclass part are built from those two
 * values, so comments with the same id but different parents are not equal.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comment activity in a Bitbucket Server Pull Request.
 */
public abstract class BaseComment extends AbstractPullRequestActivity
{
  private final long commentId;
  private final BaseComment parent;

  protected BaseComment(@NotNull BitbucketServerRepositoryId repositoryId, long sequenceNumber, long commentId,
                           @NotNull Sha1Digest digest, @NotNull Date date, @NotNull AuthorName author,
                           @NotNull String text, @Nullable BaseComment parent)
  {
    super( new CommitSequenceKey( repositoryId, sequenceNumber ), digest, date, author, text,
           false );
    this.commentId = commentId;
    this.parent = parent;
  }

  @Override
  protected int computeHash()
  {
    // Casting the long id to int keeps only its low 32 bits, so ids differing only above that
    // collide in the hash. equalsContent still tells them apart.
    return (int)commentId ^ hashOf(  this.parent );
  }

  @Override
  protected boolean equalsContent(final AbstractPullRequestActivity other0 )
  {
    // The cast throws ClassCastException if other0 is not a BaseComment.
    final BaseComment that = (BaseComment) other0;
    // Parents are compared with sameSubject, not equals, and both sides may be null.
    return this.commentId == that.commentId && sameSubject( this.parent, that.parent );
  }

  public long getCommentId()
  {
    return this.commentId;
  }

  @Nullable
  public BaseComment getParent()
  {
    return this.parent;
  }
}
