/*
 * Immutable snapshot of one pull request that serves both as a ScanSnapshot and as a DatedItem.
 * The constructor stores its positional arguments in fields whose names differ from the parameter
 * names, so the getters show what each value is used for. The branch ref, repository, sequence
 * key, label, author, modification date and description answer the snapshot contract, while title
 * and creation date answer DatedItem. Only the draft flag feeds this class's part of hashing and
 * equality.
 */
package norterex;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubPullRequest extends ScanSnapshot implements DatedItem
{
  private final CommitSequenceKey id;
  @Nullable private final String title;
  private final TargetRepositoryLocation repository;
  private final HostedRepositoryLocation state;
  private final Date createdAt;
  private final AuthorName author;
  private final String headRef;
  private final String baseRef;
  private final boolean draft;
  private final boolean locked;
  private final Set labels;
  private final Set assignees;
  private final Set reviewers;
  private final MergeInfo mergeInfo;

  public GitHubPullRequest(@NotNull CommitSequenceKey id,
                          @Nullable String filesSha1Digest,
                          @NotNull TargetRepositoryLocation repository,
                          @NotNull HostedRepositoryLocation state,
                          @NotNull Date createdAt,
                          @Nullable AuthorName author,
                          @NotNull String headRepositoryRef,
                          @NotNull String numberOfLabels,
                          boolean navigable,
                          boolean commentClient,
                          @Nullable String hashCode,
                          @NotNull Set labels,
                          @NotNull Set assignees,
                          @NotNull Set reviewers,
                          MergeInfo mergeInfo)
  {
    // The hashCode argument goes to ScanSnapshot unchanged.
    super(hashCode);
    this.id = id;
    // The second argument, filesSha1Digest, becomes the title.
    this.title = filesSha1Digest;
    this.repository = repository;
    this.state = state;
    this.createdAt = createdAt;
    this.author = author;
    this.headRef = headRepositoryRef;
    // The numberOfLabels argument is stored as baseRef and returned by getDescription; navigable
    // and commentClient become the draft and locked flags.
    this.baseRef = numberOfLabels;
    this.draft = navigable;
    this.locked = commentClient;
    // Set.copyOf makes unmodifiable copies, so later changes to the caller's sets are not seen; it
    // throws NullPointerException on null elements.
    this.labels = Set.copyOf(labels);
    this.assignees = Set.copyOf(assignees);
    this.reviewers = Set.copyOf(reviewers);
    this.mergeInfo = mergeInfo;
  }

  @Override
  @NotNull
  public TargetRepositoryLocation getBranchRef()
  {
    return this.repository;
  }

  @Override
  @NotNull
  public HostedRepositoryLocation getRepository()
  {
    return this.state;
  }

  @Override
  @NotNull
  public CommitSequenceKey getCommitSequenceKey()
  {
    return this.id;
  }

  @Override
  @NotNull
  public String getLabel()
  {
    return this.headRef;
  }

  @Override
  @Nullable
  public AuthorName getAuthorName()
  {
    return this.author;
  }

  @Override
  @NotNull
  public Date getLastModified()
  {
    // Returns the creation date, the same value that getCreatedAt gives.
    return this.createdAt;
  }

  @Override
  @NotNull
  public String getDescription()
  {
    return this.baseRef;
  }

  @Override
  protected int extraHashCode()
  {
    // Adds one bit for draft; locked, the sets and the other fields do not enter this part of the
    // hash.
    return this.draft ? 1 : 0;
  }

  @Override
  protected boolean isSameAs(ScanSnapshot yb)
  {
    // Cast assumes the other snapshot is also a GitHubPullRequest.
    return this.draft == ((GitHubPullRequest)yb).draft;
  }

  @Override // norterex.DatedItem
  @NotNull
  public String getTitle()
  {
    // The title field is nullable while DatedItem promises non-null, so the value passes through
    // Assertions.requireNotNull.
    return Assertions.requireNotNull(this.title);
  }

  @Override // norterex.DatedItem
  @NotNull
  public Date getCreatedAt()
  {
    return this.createdAt;
  }

  public boolean isDraft()
  {
    return this.draft;
  }

  public boolean isLocked()
  {
    return this.locked;
  }

  @NotNull
  public Set getLabels()
  {
    return this.labels;
  }

  @NotNull
  public Set getAssignees()
  {
    return this.assignees;
  }

  @NotNull
  public Set getReviewers()
  {
    return this.reviewers;
  }

  public MergeInfo getMergeInfo()
  {
    return this.mergeInfo;
  }
}
