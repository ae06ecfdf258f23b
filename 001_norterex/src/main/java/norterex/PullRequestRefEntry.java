/*
 * An anchored comment that also references a BitbucketServerPullRequest, available through
 * PullRequestHolder. It extends the anchor-aware hash and equality of AnchoredComment with a check
 * on the pull request, so two entries match only when both the anchored comment content and the
 * request agree.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestRefEntry extends AnchoredComment implements PullRequestHolder {

  private final BitbucketServerPullRequest myPullRequest;

  public PullRequestRefEntry(@NotNull BitbucketServerRepositoryId repository, final long id, final long version, @NotNull Sha1Digest commit,
                             @NotNull Date date, @NotNull AuthorName author, @NotNull CommentAnchor anchor, @NotNull String text,
                             @NotNull BitbucketServerPullRequest pullRequest, @Nullable final BaseComment parent) {
    super(repository, id, version, commit, date, author, anchor, text, parent);
    myPullRequest = pullRequest;
  }


  @Override
  @NotNull
  public BitbucketServerPullRequest getPullRequest() {
    return myPullRequest;
  }

  @Override
  protected int computeHash() {
    // Adds the request hash to the anchor-based hash from AnchoredComment, keeping it consistent with
    // equalsContent.
    return super.computeHash() ^ hashOfRequest(myPullRequest);
  }


  @Override
  protected boolean equalsContent(final AbstractPullRequestActivity otherActivity) {
    // The inherited check runs first; the cast requires otherActivity to be a PullRequestRefEntry,
    // or a ClassCastException follows.
    return super.equalsContent(otherActivity) && sameRequest(myPullRequest, ((PullRequestRefEntry) otherActivity).myPullRequest);
  }
}
