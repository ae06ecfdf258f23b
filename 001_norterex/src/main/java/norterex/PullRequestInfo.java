/*
 * Holds one pull request's metadata, read from a note entry's attributes and layered on the
 * created, updated and commit-date fields of ReviewCommentBase. tryFrom builds an instance from a
 * NoteEntry: the base constructor parses the identity and date attributes, this constructor then
 * calls load for the target, head lists, target and source heads, assignees, closed flag and
 * integration commit, and tryFrom rejects the result if a required value is missing. create builds
 * a fresh instance with no backing entry. toMap writes the same attribute names back as strings,
 * so a loaded entry survives a round trip except for dropped invalid ids and changed separators.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestInfo extends ReviewCommentBase
{
  private final List/*:string*/ assigneeList = new ArrayList();
  /**
   * getHeads and getReachableHeads return views over these lists, so a later setHeads or
   * setReachableHeads changes what an earlier caller already holds.
   */
  private final List/*:Sha1Digest*/ headList = new ArrayList();
  private final List/*:Sha1Digest*/ reachableHeadList = new ArrayList();

  private final NoteEntry pullRequest;

  private CommitRef3 target;
  private Sha1Digest targetHead;

  private Sha1Digest sourceHead;

  private boolean closed;
  private Sha1Digest integrationCommit;

  /**
   * No NoteEntry is given, so no attributes are loaded: reachable heads and assignees start empty,
   * closed is false, the integration commit is null, and getPullRequest passes null to
   * requireNotNull.
   */
  public static PullRequestInfo create(@NotNull CommitRef3 target, @NotNull Sha1Digest head,
                                       @NotNull Sha1Digest targetHead, @NotNull Sha1Digest sourceHead,
                                       @NotNull PersonIdent2 created)
  {
    final PullRequestInfo info = new PullRequestInfo(null);
    info.setCreated(created);
    info.target = target;
    info.headList.add(head);
    info.targetHead = targetHead;
    info.sourceHead = sourceHead;
    return info;
  }

  /**
   * Returns null when the entry's target has no ref. Also returns null, with a warning,
   * when created, target, a head, target head or source head is missing or unparsable.
   */
  @Nullable
  public static PullRequestInfo tryFrom(@NotNull NoteEntry pullRequest)
  {
    // Checked before construction, so load never runs for entries whose target has no ref.
    if (pullRequest.getTarget().getRef()==null)
    {
      return null;
    }
    final PullRequestInfo info = new PullRequestInfo(pullRequest);
    // load sets an unparsable target or id to null and drops invalid heads, so a bad attribute
    // shows up here as a missing value; for example, heads holding only "zz" leaves headList empty
    // and the entry is rejected.
    if (!info.hasCreated() || info.target==null || info.headList.isEmpty() || info.targetHead==null || info.sourceHead==null)
    {
      log.warn("Illegal pull request: "+pullRequest.getKey());
      return null;
    }
    return info;
  }

  @NotNull
  public static PullRequestInfo from(@NotNull NoteEntry pullRequest)
  {
    // Callers must already know the entry is valid, because a null from tryFrom goes straight to
    // requireNotNull.
    return Assertions.requireNotNull(tryFrom(pullRequest));
  }

  private PullRequestInfo(@Nullable NoteEntry pullRequest)
  {
    // The base fields load before this class's field initializers run, so load is called from this
    // body instead, after assigneeList and the head lists exist.
    super(pullRequest != null ? pullRequest.getMessage() : null);
    this.pullRequest = pullRequest;
    final NoteMessage summary = (pullRequest != null)? pullRequest.getMessage() : null;
    if (summary != null)
    {
      load(summary);
    }
  }

  @Override
  @NotNull
  public Map/*String,String*/ toMap()
  {
    final Map/*String,String*/map = super.toMap();

    // target and the two head digests are dereferenced without checks; tryFrom and create both
    // leave them non-null.
    map.put("target", this.target.getFullName());
    final List heads = new ArrayList();
    for (Sha1Digest sha1Digest : (List<Sha1Digest>)headList)
    {
      heads.add(sha1Digest.toHexString());
    }
    final List headsReachable = new ArrayList();
    for (Sha1Digest sha1Digest : (List<Sha1Digest>)reachableHeadList)
    {
      headsReachable.add(sha1Digest.toHexString());
    }
    // joinList returns null for an empty list, so empty heads-reachable or assignees are stored as
    // null values, not empty strings.
    map.put("heads", joinList(heads));
    map.put("heads-reachable", joinList(headsReachable));
    map.put("target-head", this.targetHead.toHexString());
    map.put("source-head", this.sourceHead.toHexString());
    map.put("assignees", joinList(assigneeList));
    // Only a true flag is written, and load reads a missing attribute as false.
    if (this.closed)
    {
      map.put("closed", "true");
    }
    if (this.integrationCommit != null)
    {
      map.put("integration-commit", this.integrationCommit.toHexString());
    }
    return map;
  }

  @NotNull
  public CommitRef3 getTarget()
  {
    return this.target;
  }

  @NotNull
  public List<Sha1Digest> getHeads()
  {
    return Collections.unmodifiableList(headList);
  }

  public void setHeads(@NotNull Collection/*<Sha1Digest>*/ heads)
  {
    headList.clear();
    headList.addAll(heads);
  }

  public List<Sha1Digest> getReachableHeads()
  {
    return Collections.unmodifiableList(reachableHeadList);
  }

  public void setReachableHeads(@NotNull Collection/*<Sha1Digest>*/ reachableHeads)
  {
    reachableHeadList.clear();
    reachableHeadList.addAll(reachableHeads);
  }

  @NotNull
  public Sha1Digest getTargetHead()
  {
    return this.targetHead;
  }

  @NotNull
  public Sha1Digest getSourceHead()
  {
    return this.sourceHead;
  }

  public void setSourceHead(@NotNull Sha1Digest sourceHead)
  {
    this.sourceHead = sourceHead;
  }


  @NotNull
  public List<String> getAssignees()
  {
    return Collections.unmodifiableList(this.assigneeList);
  }

  public void setAssignees(@NotNull List/*:string*/ assignees)
  {
    CollectionUtils.replaceContents(this.assigneeList, assignees);
  }

  public boolean isClosed()
  {
    return closed;
  }

  public void setClosed(boolean closed)
  {
    this.closed = closed;
  }

  @Nullable
  public Sha1Digest getIntegrationCommit()
  {
    return integrationCommit;
  }

  public void setIntegrationCommit(@Nullable Sha1Digest integrationCommit)
  {
    this.integrationCommit = integrationCommit;
  }

  @NotNull
  public NoteEntry getPullRequest()
  {
    return Assertions.requireNotNull(this.pullRequest);
  }

  private void load(@NotNull NoteMessage summary)
  {
    final String target = summary.getAttribute("target");
    // A missing or invalid name leaves target null, which tryFrom treats as an illegal pull
    // request.
    this.target = (target!=null)&&CommitRef3.isValidName(target) ? CommitRef3.fromName(target) : null;

    for (String id : (List<String>)splitList(summary.getAttribute("heads")))
    {
      // An invalid id is skipped on its own instead of clearing the whole list.
      final Sha1Digest head = ((id!=null)&&ObjectIds.isValidId(id)) ? ObjectIds.parseId(id) : null;
      if (head!=null)
      {
        headList.add(head);
      }
    }

    for (String id : (List<String>)splitList(summary.getAttribute("heads-reachable")))
    {
      final Sha1Digest head = ((id!=null)&&ObjectIds.isValidId(id)) ? ObjectIds.parseId(id) : null;
      if (head!=null)
      {
        reachableHeadList.add(head);
      }
    }

    final String targetHead = summary.getAttribute("target-head");
    this.targetHead = ((targetHead!=null)&&ObjectIds.isValidId(targetHead)) ? ObjectIds.parseId(targetHead) : null;

    final String sourceHead = summary.getAttribute("source-head");
    this.sourceHead = ((sourceHead!=null)&&ObjectIds.isValidId(sourceHead)) ? ObjectIds.parseId(sourceHead) : null;

    this.assigneeList.clear();
    this.assigneeList.addAll(splitList(summary.getAttribute("assignees")));

    // Only the exact string "true" counts; "TRUE" or "yes" reads as not closed.
    this.closed = "true".equals(summary.getAttribute("closed"));

    final String integrationCommit = summary.getAttribute("integration-commit");
    this.integrationCommit = ((integrationCommit!=null)&&ObjectIds.isValidId(integrationCommit)) ? ObjectIds.parseId(integrationCommit) : null;
  }

  @NotNull
  private static List/*:string*/ splitList(@Nullable String text)
  {
    if (text == null)
    {
      // An immutable empty list; the callers here only iterate over it or addAll from it.
      return Collections.emptyList();
    }

    // Space, semicolon and comma are all accepted as separators, but joinList writes commas only,
    // so a list stored with semicolons comes back comma-separated after a save.
    return new ArrayList(StringUtils.split(text, " ;,", false));
  }

  @Nullable
  private static String joinList(@NotNull List/*:string*/ array)
  {
    final StringBuilder builder = new StringBuilder();
    final Iterator/*:string*/iterator = array.iterator();
    while (iterator.hasNext())
    {
      builder.append((String)iterator.next());
      if (iterator.hasNext())
      {
        builder.append(",");
      }
    }
    // For example, [a, b] gives "a,b" and [] gives null, not "".
    return (builder.length()>0) ? builder.toString() : null;
  }
}
