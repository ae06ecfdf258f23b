/*
 * A comment tied to a CommentAnchor: it stores the anchor alongside the data BaseComment keeps,
 * exposes it through AnchorProvider, and folds it into hashing and content equality.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnchoredComment extends BaseComment implements AnchorProvider {

  private final CommentAnchor myAnchor;


  protected AnchoredComment(@NotNull BitbucketServerRepositoryId repository, final long id, final long version, @NotNull Sha1Digest commit, @NotNull Date date,
                      @NotNull AuthorName author, @NotNull CommentAnchor anchor, @NotNull String text, @Nullable final BaseComment parent) {
    super(repository, id, version, commit, date, author, text, parent);
    myAnchor = anchor;
  }


  @Override
  @NotNull
  public CommentAnchor getAnchor() {
    return myAnchor;
  }


  @Override
  protected int computeHash() {
    // XOR of the inherited hash with the anchor hash; myAnchor must be non-null here, since
    // hashCode is called on it directly.
    return super.computeHash() ^ myAnchor.hashCode();
  }


  @Override
  protected boolean equalsContent(final AbstractPullRequestActivity otherActivity) {
    return super.equalsContent(otherActivity) && Objects.equals(myAnchor, ((AnchoredComment) otherActivity).myAnchor);
  }
}
