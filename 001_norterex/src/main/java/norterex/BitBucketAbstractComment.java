package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note of a GitLab merge request discussion; replies carry the discussion's first note as
 * parent.
 */
public abstract class BitBucketAbstractComment extends AbstractPositionedComment {
  private final BitBucketInlineComment mergeRequest;
  private final BitBucketAbstractComment parent;

  protected BitBucketAbstractComment(@NotNull GitLabProjectId repository, long id, long sequence, @NotNull Sha1Digest commitId,
                                     @NotNull Date date, @NotNull AuthorName author, @NotNull String text,
                                     @NotNull BitBucketInlineComment mergeRequest, @Nullable BitBucketAbstractComment parent) {
    super(repository, id, sequence, commitId, date, author, text);
    this.mergeRequest = mergeRequest;
    this.parent = parent;
  }

  @Override
  protected int computeHash() {
    // Must agree with equalsContent: both take the merge request and the parent.
    return super.computeHash() ^ hashOfRequest(mergeRequest) ^ hashOf(parent);
  }

  @Override
  protected boolean equalsContent(AbstractPullRequestActivity other) {
    final BitBucketAbstractComment that = (BitBucketAbstractComment)other;
    return super.equalsContent(other) && sameRequest(mergeRequest, that.mergeRequest) && sameSubject(parent, that.parent);
  }

  @NotNull
  public final BitBucketInlineComment getComment() {
    return mergeRequest;
  }

  @Nullable
  public final BitBucketAbstractComment getParent() {
    return parent;
  }
}
