/*
 * Adds a comment anchor to a revision and includes it in both the hash and content equality, so
 * revisions equal in every AbstractRevision field still differ when their anchors differ.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExtendedRevision extends AbstractRevision implements AnchorProvider {
  private final CommentAnchor extra;

  public ExtendedRevision(@NotNull RepoRef repoRef, long number, long threadId, int kind, @NotNull Sha1Digest id, @NotNull Date lastModified, @NotNull AuthorName user,
                          @NotNull CommentAnchor anchor, @NotNull String nameAtCommit, @NotNull CommitInfo info, @Nullable AbstractRevision parent) {
    super(repoRef, number, threadId, kind, id, lastModified, user, nameAtCommit, info, parent);

    this.extra = anchor;
  }

  @Override public @NotNull CommentAnchor getAnchor() {
    return this.extra;
  }

  @Override protected int computeHash() {
    return super.computeHash() ^ extra.hashCode();
  }

  /**
   * The cast expects the compared activity to be an ExtendedRevision; anchors are compared
   * null-safely with Objects.equals.
   */
  @Override protected boolean equalsContent(AbstractPullRequestActivity activity) {
    return super.equalsContent(activity)
      && Objects.equals(this.extra, ((ExtendedRevision)activity).extra);
  }
}
