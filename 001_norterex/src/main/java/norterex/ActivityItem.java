/*
 * Base for pull-request activity entries such as comments. It derives a CommitSequenceKey from the
 * repository and numeric id for the parent, and keeps the title, creation date and owning pull
 * request itself. Subclasses extend computeHash and equalsContent, which here cover those three
 * local values.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class ActivityItem extends AbstractPullRequestActivity implements DatedItem
{
  @NotNull private final String title;
  @NotNull private final Date createdAt;
  @NotNull private final GitHubPullRequest details;

  protected ActivityItem(@NotNull GitHubRepository repository,
                      @NotNull String title,
                      long id,
                      @NotNull Sha1Digest filesSha1Digest,
                      @NotNull Date createdAt,
                      @NotNull AuthorName author,
                      @NotNull String nodeId,
                      boolean editable,
                      @NotNull GitHubPullRequest details)
  {
    // createdAt goes to the parent and is also kept below, because getCreatedAt reads the local
    // copy.
    super(
      new CommitSequenceKey(repository, id),
      filesSha1Digest,
      createdAt,
      author,
      nodeId,
      editable);

    this.title = title;
    this.createdAt = createdAt;
    this.details = details;
  }

  @Override
  @NotNull
  public final String getTitle()
  {
    return title;
  }

  @Override
  @NotNull
  public final Date getCreatedAt()
  {
    return createdAt;
  }

  @Override
  protected int computeHash()
  {
    // Built from the same three values that equalsContent checks; subclasses XOR their own fields
    // onto this result.
    return title.hashCode() ^ createdAt.hashCode() ^ hashOfRequest(details);
  }

  @Override
  protected boolean equalsContent(AbstractPullRequestActivity si)
  {
    final ActivityItem other = (ActivityItem)si;
    return Objects.equals(createdAt, other.createdAt)
      && Objects.equals(title, other.title)
      && sameRequest(details, other.details);
  }

  @NotNull
  public final GitHubPullRequest getDetails()
  {
    return details;
  }
}
