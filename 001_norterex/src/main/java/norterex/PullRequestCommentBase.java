/*
 * Extends a positioned comment with the pull request snapshot it belongs to and an optional parent
 * comment. Both are combined into the hash and content equality on top of the superclass's fields.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull request comment.
 */
public abstract class PullRequestCommentBase extends AbstractPositionedComment
{
  private final HostedPullRequest comment;

  private final PullRequestCommentBase parent;

  protected PullRequestCommentBase(@NotNull GitLabProjectId provider, long id, long version, @NotNull Sha1Digest commit, @NotNull Date lastModified,
                                   @NotNull AuthorName filter, @NotNull String label, @NotNull HostedPullRequest comment, @Nullable PullRequestCommentBase parent)
  {
    super(provider, id, version, commit, lastModified, filter, label);

    assert comment != null;

    this.comment = comment;
    this.parent = parent;
  }

  @Override
  protected int computeHash()
  {
    // The three hashes are combined with XOR.
    return super.computeHash()
        ^ hashOfRequest(comment)
        ^ hashOf(parent);
  }

  @Override
  protected boolean equalsContent(AbstractPullRequestActivity obj)
  {
    // The cast assumes obj is a PullRequestCommentBase; any other type throws ClassCastException.
    PullRequestCommentBase other = (PullRequestCommentBase)obj;

    // The && chain stops at the first mismatch, so the request and the parent are compared only
    // when the superclass content matches.
    return super.equalsContent(obj)
        && sameRequest(comment, other.comment)
        && sameSubject(parent, other.parent);
  }

  @NotNull
  public final HostedPullRequest getComment()
  {
    return comment;
  }

  @Nullable
  public final PullRequestCommentBase getParent()
  {
    return parent;
  }
}
