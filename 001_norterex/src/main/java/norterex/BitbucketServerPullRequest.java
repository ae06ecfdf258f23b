/*
 * An immutable pull request snapshot built on ScanSnapshot, which receives the optional category.
 * The constructor's positional arguments are stored and then returned by overridden getters under
 * other names: author backs getBranchRef, state backs getRepository, type backs getAuthorName,
 * title backs getLabel and createdDate backs getLastModified. Identity for hashing and comparison
 * rests on the numeric id alone, through extraHashCode and isSameAs.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketServerPullRequest extends ScanSnapshot {

  private final CommitSequenceKey source;
  private final long id;
  private final TargetRepositoryLocation author;
  private final HostedRepositoryLocation state;
  private final Date createdDate;
  private final AuthorName type;
  private final String title;
  private final String description;


  public BitbucketServerPullRequest(final CommitSequenceKey source, final long id, @NotNull TargetRepositoryLocation author, @NotNull HostedRepositoryLocation state,
                      @NotNull Date createdDate, @NotNull AuthorName type, @NotNull String title, @Nullable final String description,
                      @Nullable final String category) {
    super(category);
    this.source = source;
    this.id = id;
    this.author = author;
    this.state = state;
    this.createdDate = createdDate;
    this.type = type;
    this.title = title;
    this.description = description;
  }

  @NotNull
  @Override
  public TargetRepositoryLocation getBranchRef() {
    return author;
  }

  @Override
  @NotNull
  public CommitSequenceKey getCommitSequenceKey() {
    return source;
  }

  @Override
  @NotNull
  public HostedRepositoryLocation getRepository() {
    return state;
  }

  @Override
  @NotNull
  public AuthorName getAuthorName() {
    return type;
  }

  @Override
  @NotNull
  public String getLabel() {
    return title;
  }

  @Override
  @NotNull
  public Date getLastModified() {
    return createdDate;
  }

  @Override
  @Nullable
  public String getDescription() {
    return description;
  }

  @Override
  protected int extraHashCode() {
    // The cast keeps only the low 32 bits, so ids 5 and 5 + 2^32 both hash to 5; isSameAs still
    // tells them apart.
    return (int) id;
  }

  @Override
  protected boolean isSameAs(final ScanSnapshot other) {
    // The cast assumes both snapshots are BitbucketServerPullRequest; the long ids are boxed before comparing.
    return Objects.equals(id, ((BitbucketServerPullRequest) other).id);
  }

  /**
   * Returns the full long id, not the truncated value that extraHashCode uses.
   */
  public long getId() {
    return id;
  }
}
