/*
 * Holds a read-only snapshot of a hosted pull request: its target and source locations, author,
 * update date, plain and HTML text, a resolved flag, and an optional context passed to
 * ScanSnapshot. The getters map these fields onto ScanSnapshot's accessors. The source location is
 * reported as the repository, the target as the branch ref, the plain text as the label and the
 * HTML text as the description. Only the resolved flag is fed into the extraHashCode and isSameAs
 * hooks.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostedPullRequest extends ScanSnapshot
{

  private final CommitSequenceKey key;

  private final long commentId;

  private final long version;

  private final TargetRepositoryLocation toRef;

  private final HostedRepositoryLocation fromRef;

  private final Date updatedDate;

  private final AuthorName author;

  private final String text;

  private final String htmlText;

  private final boolean resolved;

  public HostedPullRequest(CommitSequenceKey key, long commentId, long version, @NotNull TargetRepositoryLocation toRef, @NotNull HostedRepositoryLocation fromRepository,
                           @NotNull Date updatedDate, @NotNull AuthorName author,
                           @NotNull String text, @NotNull String htmlText,
                           boolean resolved, @Nullable String context)
  {
    super(context);

    // These null checks run only when the JVM has assertions enabled.
    assert toRef != null;
    assert fromRepository != null;
    assert updatedDate != null;
    assert author != null;
    assert text != null;
    assert htmlText != null;

    this.key = key;
    this.commentId = commentId;
    this.version = version;
    this.toRef = toRef;
    this.fromRef = fromRepository;
    this.updatedDate = updatedDate;
    this.author = author;
    this.text = text;
    this.htmlText = htmlText;
    this.resolved = resolved;
  }

  @Override
  public String toString()
  {
    // Example: version 3 and commentId 42 give "3 [42]: " followed by the source location, " --> "
    // and the target location.
    return version + " [" + commentId + "]: " + fromRef + " --> " + toRef;
  }

  @NotNull
  @Override
  public TargetRepositoryLocation getBranchRef()
  {
    return toRef;
  }

  @NotNull
  @Override
  public HostedRepositoryLocation getRepository()
  {
    return fromRef;
  }

  @NotNull
  @Override
  public CommitSequenceKey getCommitSequenceKey()
  {
    return key;
  }

  @NotNull
  @Override
  public String getLabel()
  {
    return text;
  }

  @NotNull
  @Override
  public AuthorName getAuthorName()
  {
    return author;
  }

  @NotNull
  @Override
  public Date getLastModified()
  {
    return updatedDate;
  }

  @NotNull
  @Override
  public String getDescription()
  {
    return htmlText;
  }

  @Override
  protected int extraHashCode()
  {
    // A resolved snapshot adds 1 to the hook value and an unresolved one adds 0, so the two states
    // differ.
    return resolved ? 0x00000001 : 0;
  }

  @Override
  protected boolean isSameAs(ScanSnapshot bw)
  {
    // Callers must pass a HostedPullRequest; any other ScanSnapshot makes the cast fail.
    return resolved == ((HostedPullRequest)bw).resolved;
  }
}
