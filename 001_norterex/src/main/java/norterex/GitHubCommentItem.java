/*
 * Activity item for a pull-request comment. On top of ActivityItem it adds the anchor the comment
 * is attached to, an optional body and an edited flag. Its hash extends the parent's by XOR and
 * its equality by conjunction over these extra fields.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubCommentItem extends ActivityItem implements AnchorProvider
{
  private final CommentAnchor kind;

  @Nullable private final String body;

  private final boolean edited;

  public GitHubCommentItem(@NotNull GitHubRepository repository,
                      @NotNull String title,
                      long id,
                      @NotNull Sha1Digest filesSha1Digest,
                      @NotNull Date createdAt,
                      @NotNull AuthorName author,
                      @NotNull CommentAnchor kind,
                      @NotNull String nodeId,
                      @Nullable String body,
                      @NotNull GitHubPullRequest details)
  {
    // The item is editable exactly when a body is present, so a null body gives a non-editable
    // comment.
    super(repository, title, id, filesSha1Digest, createdAt, author, nodeId, body != null, details);
    this.kind = kind;
    this.body = body;
    // No constructor path sets edited to true, so isEdited returns false for every instance.
    this.edited = false;
  }

  @Override
  protected int computeHash()
  {
    // Objects.hashCode maps a null body to 0, and edited contributes a single bit.
    return super.computeHash()
      ^ kind.hashCode()
      ^ Objects.hashCode(body)
      ^ (edited ? 1 : 0);
  }

  @Override
  protected boolean equalsContent(AbstractPullRequestActivity si)
  {
    final GitHubCommentItem other = (GitHubCommentItem)si;
    // Parent comparison runs first, so the cast above is only reached for GitHubCommentItem peers.
    return super.equalsContent(si)
      && Objects.equals(kind, other.kind)
      && Objects.equals(body, other.body)
      && edited == other.edited;
  }

  @Override
  @NotNull
  public CommentAnchor getAnchor()
  {
    return this.kind;
  }

  public boolean isEdited()
  {
    return this.edited;
  }

  @Nullable
  public String getBody()
  {
    return this.body;
  }
}
