/*
 * Commit description that answers the ScanSnapshot getters from fields set once in the
 * constructor, with only the reference string passed on to the superclass.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitInfo extends ScanSnapshot {
  private final CommitSequenceKey repository;
  /**
   * The author field holds the branch location returned by getBranchRef, and the site field holds
   * the AuthorName returned by getAuthorName.
   */
  private final TargetRepositoryLocation author;
  private final HostedRepositoryLocation ref;
  private final Date date;
  private final AuthorName site;
  /**
   * message is served as getLabel, and notes, which may be null, as getDescription.
   */
  private final String message;
  private final String notes;

  public CommitInfo(CommitSequenceKey repository, @NotNull TargetRepositoryLocation author, @NotNull HostedRepositoryLocation ref, @NotNull Date date, @NotNull AuthorName site, @NotNull String message, @Nullable String notes, @Nullable String reference) {
    super(reference);

    this.repository = repository;
    this.author = author;
    this.ref = ref;
    this.date = date;
    this.site = site;
    this.message = message;
    this.notes = notes;
  }

  /**
   * Adds nothing to the hash, and isSameAs accepts every snapshot, so none of this class's fields
   * take part in hashing or sameness at this level.
   */
  @Override protected int extraHashCode() {
    return 0;
  }

  @Override protected boolean isSameAs(ScanSnapshot details) {
    return true;
  }

  @Override public @NotNull TargetRepositoryLocation getBranchRef() {
    return this.author;
  }

  @Override public @NotNull CommitSequenceKey getCommitSequenceKey() {
    return repository;
  }

  @Override public @NotNull HostedRepositoryLocation getRepository() {
    return this.ref;
  }

  @Override public @NotNull AuthorName getAuthorName() {
    return this.site;
  }

  @Override public @NotNull String getLabel() {
    return this.message;
  }

  @Override public @NotNull Date getLastModified() {
    return this.date;
  }

  @Override public @Nullable String getDescription() {
    return this.notes;
  }
}
