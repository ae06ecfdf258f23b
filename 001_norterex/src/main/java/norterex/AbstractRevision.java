/*
 * Holds a pull-request revision entry that links to an optional parent revision and carries commit
 * details, a stored number and a kind code on top of the activity base class. The base gets a
 * CommitSequenceKey built from the repository reference and the number argument. This class folds
 * its own four fields into hashing and content equality, so two revisions match only when parent,
 * commit info, stored number and kind all agree.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRevision extends AbstractPullRequestActivity {
  private final @Nullable AbstractRevision parent;
  private final @NotNull CommitInfo info;
  private final long number;
  private final int kind;

  protected AbstractRevision(@NotNull RepoRef repoRef, long number, long threadId, int kind,
                             @NotNull Sha1Digest id, @NotNull Date lastModified, @NotNull AuthorName user, @NotNull String nameAtCommit,
                             @NotNull CommitInfo info, @Nullable AbstractRevision parent) {
    super(new CommitSequenceKey(repoRef, number), id, lastModified, user, nameAtCommit, false);
    // The field keeps the threadId argument; the number argument only reaches the key passed to
    // super, so getNumber returns the thread id.
    this.number = threadId;
    this.kind = kind;
    this.parent = parent;
    this.info = info;
  }

  @Override protected int computeHash() {
    return hashOf(parent) ^ hashOfRequest(info) ^ (int)number ^ kind;
  }

  @Override protected boolean equalsContent(AbstractPullRequestActivity activity) {
    final AbstractRevision that = (AbstractRevision)activity;
    return sameSubject(this.parent, that.parent)
        && sameRequest(this.info, that.info)
        && this.number == that.number
        && this.kind == that.kind;
  }

  public final @Nullable AbstractRevision getParent() {
    return parent;
  }

  public final long getNumber() {
    return number;
  }

  public final int getKind() {
    return kind;
  }

  public final @NotNull CommitInfo getInfo() {
    return info;
  }
}
