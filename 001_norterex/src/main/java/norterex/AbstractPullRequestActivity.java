/*
 * Immutable base for pull request activities, holding the pull request key, author digest, date,
 * context, title and an editable flag. Equality and hashing are final here and cover every shared
 * field, then defer to the subclass through equalsContent and computeHash. Two activities can
 * match only when their runtime classes are identical. The static helpers compare or hash by the
 * pull request key alone, so subclasses can treat activities on the same pull request as related.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestActivity {
  private final CommitSequenceKey repository;
  private final Sha1Digest author;
  private final Date date;
  private final AuthorName context;
  private final String title;
  private final boolean editable;
  
  protected abstract int computeHash();
  
  protected abstract boolean equalsContent(AbstractPullRequestActivity other);
  
  /**
   * Hashes only the key, so it agrees with sameSubject; a null activity hashes to 0.
   */
  protected static int hashOf(@Nullable AbstractPullRequestActivity activity) {
    return activity != null ? activity.repository.hashCode() : 0;
  }
  
  /**
   * Two nulls count as the same subject; a null and a non-null never do.
   */
  protected static boolean sameSubject(@Nullable AbstractPullRequestActivity activity, @Nullable AbstractPullRequestActivity other) {
    return Objects.equals(activity != null ? activity.repository : null, other != null ? other.repository : null);
  }
  
  protected static int hashOfRequest(@NotNull ScanSnapshot request) {
    return request.getCommitSequenceKey().hashCode();
  }
  
  protected static boolean sameRequest(@NotNull ScanSnapshot request, @NotNull ScanSnapshot other) {
    return Objects.equals(request.getCommitSequenceKey(), other.getCommitSequenceKey());
  }
  
  protected AbstractPullRequestActivity(@NotNull CommitSequenceKey repository, @NotNull Sha1Digest author, @NotNull Date date, @NotNull AuthorName context, @NotNull String title, boolean editable) {
    this.repository = repository;
    this.author = author;
    this.date = date;
    this.context = context;
    this.title = title;
    this.editable = editable;
  }
  
  @Override
  public final int hashCode() {
    // XOR of the shared fields' hashes with the subclass hash, where editable contributes 1 or 0.
    return this.repository.hashCode() ^ this.author.hashCode() ^ this.date.hashCode() ^ this.context.hashCode() ^ this.title.hashCode() ^ (this.editable ? 1 : 0) ^ this.computeHash();
  }
  
  @Override
  public final boolean equals(Object o) {
    // Exact class comparison, not instanceof, keeps equals symmetric between different subclasses,
    // and equalsContent is only reached with an object of this same class.
    if (o != null && o.getClass() == this.getClass()) {
      AbstractPullRequestActivity that = (AbstractPullRequestActivity)o;
      return Objects.equals(this.repository, that.repository) && Objects.equals(this.author, that.author) && Objects.equals(this.date, that.date) && Objects.equals(this.context, that.context) && Objects.equals(this.title, that.title) && this.editable == that.editable && this.equalsContent(that);
    } else {
      return false;
    }
  }
  
  @NotNull
  public final CommitSequenceKey getRepository() {
    return this.repository;
  }
  
  public final long getId() {
    return this.repository.getSequence();
  }
  
  @NotNull
  public final RepositoryId getRemote() {
    return this.repository.getCommit();
  }
  
  @NotNull
  public final Sha1Digest getAuthor() {
    return this.author;
  }
  
  @NotNull
  public final Date getDate() {
    return this.date;
  }
  
  @NotNull
  public final AuthorName getContext() {
    return this.context;
  }
  
  @NotNull
  public final String getTitle2() {
    return this.title;
  }
  
  public boolean isEditable() {
    return this.editable;
  }
}
