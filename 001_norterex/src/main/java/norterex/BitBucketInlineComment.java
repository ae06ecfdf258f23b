package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of one GitLab merge request. The key holds the target repository and the iid, the
 * number shown in GitLab; id is the instance-wide id of the merge request.
 */
public class BitBucketInlineComment extends ScanSnapshot {
  private final CommitSequenceKey key;
  private final long id;
  private final long iid;
  private final TargetRepositoryLocation target;
  private final HostedRepositoryLocation source;
  private final Date updated;
  private final AuthorName author;
  private final String title;
  private final String description;
  private final boolean opened;

  public BitBucketInlineComment(@NotNull CommitSequenceKey key, long id, long iid, @NotNull TargetRepositoryLocation target,
                                @NotNull HostedRepositoryLocation source, @NotNull Date updated, @NotNull AuthorName author,
                                @NotNull String title, @Nullable String description, boolean opened, @Nullable String webUrl) {
    // The web URL goes to the superclass as the snapshot's name.
    super(webUrl);
    this.key = key;
    this.id = id;
    this.iid = iid;
    this.target = target;
    this.source = source;
    this.updated = updated;
    this.author = author;
    this.title = title;
    this.description = description;
    this.opened = opened;
  }

  @NotNull
  @Override
  public TargetRepositoryLocation getBranchRef() {
    return target;
  }

  @NotNull
  @Override
  public HostedRepositoryLocation getRepository() {
    return source;
  }

  @NotNull
  @Override
  public CommitSequenceKey getCommitSequenceKey() {
    return key;
  }

  @NotNull
  @Override
  public String getLabel() {
    return title;
  }

  @NotNull
  @Override
  public AuthorName getAuthorName() {
    return author;
  }

  @NotNull
  @Override
  public Date getLastModified() {
    return updated;
  }

  @Nullable
  @Override
  public String getDescription() {
    return description;
  }

  @Override
  protected int extraHashCode() {
    return (int)id ^ (opened ? 1 : 0);
  }

  @Override
  protected boolean isSameAs(final ScanSnapshot other) {
    final BitBucketInlineComment that = (BitBucketInlineComment)other;
    return id == that.id && opened == that.opened;
  }

  public long getIid() {
    return iid;
  }
}
