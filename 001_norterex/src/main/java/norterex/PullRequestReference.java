package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public
class PullRequestReference
{
  private static final Logger2 log = Log.getLogger("norterex.review.comment");

  private ContentHash reference;

  /**
   * Builds a reference without metadata, to be written out with toMap.
   */
  public static PullRequestReference of(@NotNull ContentHash reference)
  {
    final PullRequestReference result = new PullRequestReference(null);
    result.reference = reference;
    return result;
  }

  /**
   * Null when the entry's kind has no id or its metadata lacks a "pull-request" attribute.
   */
  @Nullable
  public static PullRequestReference tryFrom(@NotNull CommitEntry5 entry)
  {
    if (entry.getKind().getId()==null)
    {
      return null;
    }

    final CommitMessage summary = entry.getMetadata();
    final PullRequestReference result = new PullRequestReference(summary);
    return result.reference!=null ? result : null;
  }

  private PullRequestReference(@Nullable CommitMessage summary)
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

    // Same key that load reads, so a written map parses back.
    map.put("pull-request", this.reference.toPlainString());

    return map;
  }

  @NotNull
  public ContentHash getReference()
  {
    return this.reference;
  }

  private void load(@NotNull CommitMessage summary)
  {
    final String reference= summary.getAttribute("pull-request");
    this.reference = reference != null ? ContentHash.parse(reference) : null;
  }
}
