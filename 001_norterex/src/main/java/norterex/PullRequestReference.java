/*
 * Wraps the single NoteKey that a commit's note names as its pull request, read from and written
 * to the "pull-request" attribute.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public
class PullRequestReference
{
  private static final Logger2 log = Log.getLogger("norterex.review.comment");

  private NoteKey reference;

  public static PullRequestReference of(@NotNull NoteKey reference)
  {
    // Passes null so that load is skipped and the key is set directly.
    final PullRequestReference result = new PullRequestReference(null);
    result.reference = reference;
    return result;
  }

  /**
   * Null when the entry's target has no commit or its metadata lacks a "pull-request" attribute.
   */
  @Nullable
  public static PullRequestReference tryFrom(@NotNull NoteEntry entry)
  {
    if (entry.getTarget().getCommit()==null)
    {
      return null;
    }

    final NoteMessage summary = entry.getMessage();
    final PullRequestReference result = new PullRequestReference(summary);
    // A missing attribute, or a null result from NoteKey.parse, leaves reference null and rejects
    // the entry.
    return result.reference!=null ? result : null;
  }

  private PullRequestReference(@Nullable NoteMessage summary)
  {
    if (summary != null)
    {
      load(summary);
    }
  }

  @NotNull
  public Map toMap()
  {
    final Map/*String,String*/map = new HashMap();

    // Uses the same attribute name as load, so tryFrom can read toMap's output back.
    map.put("pull-request", this.reference.toPlainString());

    return map;
  }

  @NotNull
  public NoteKey getReference()
  {
    return this.reference;
  }

  private void load(@NotNull NoteMessage summary)
  {
    final String reference= summary.getAttribute("pull-request");
    this.reference = reference != null ? NoteKey.parse(reference) : null;
  }
}
