/*
 * A comment activity that carries a BitbucketServerPullRequest and exposes it through
 * PullRequestHolder. Hashing and content equality look only at that pull request, not at the
 * comment fields passed to the superclass.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestEntry extends CommentActivity implements PullRequestHolder {

  private final BitbucketServerPullRequest myPullRequest;


  public PullRequestEntry(@NotNull BitbucketServerRepositoryId repository, final long id, final long version, @NotNull Sha1Digest commit,
                          @NotNull Date date, @NotNull AuthorName author, @NotNull String text, BitbucketServerPullRequest pullRequest,
                          @Nullable final BaseComment parent) {
    super(repository, id, version, commit, date, author, text, parent);
    myPullRequest = pullRequest;
  }


  @Override
  @NotNull
  public BitbucketServerPullRequest getPullRequest() {
    return myPullRequest;
  }


  @Override
  protected final int computeHash() {
    // Final, so subclasses cannot bring other fields into the hash; it must stay in step with
    // equalsContent below.
    return hashOfRequest(myPullRequest);
  }


  @Override
  protected boolean equalsContent(final AbstractPullRequestActivity otherActivity) {
    return sameRequest(myPullRequest, ((PullRequestEntry) otherActivity).myPullRequest);
  }
}
