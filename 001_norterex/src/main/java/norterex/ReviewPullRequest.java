/*
 * A read-only snapshot of a pull request's state, fixed at construction: its head and target refs,
 * commit and reachable-commit lists, target and source heads, event notes, people and status
 * flags. The constructor copies the two commit lists but keeps events, comments and assignees as
 * the caller's lists, so the getters wrap those lists directly and later changes to them show
 * through. The first event supplies the key and message used by toString and getFirstEventDetail.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewPullRequest
{
  private final CommitRef3 head;
  private final CommitRef3 target;
  private final Sha1Digest sourceHead;
  private final List assignees;
  private final List commits;
  private final List reachableCommits;
  private final Sha1Digest targetHead;
  private final List/*:NoteEntry*/ events;
  private final PersonIdent2 author;
  private final List comments;
  private final PersonIdent2 mergedBy;
  private final boolean draft;
  private final Sha1Digest integrationCommit;
  private final boolean locked;
  private final boolean approved;
  private final boolean open;
  private final boolean mergeable;
  private final boolean reviewed;
  private final boolean archived;

  ReviewPullRequest(@NotNull CommitRef3 head, @NotNull CommitRef3 target, @NotNull List commits,
               @NotNull List reachableCommits, @NotNull Sha1Digest targetHead,
               @NotNull Sha1Digest sourceHead, @NotNull List/*:NoteEntry*/ events,
               @NotNull PersonIdent2 author, @Nullable PersonIdent2 mergedBy,
               boolean draft, Sha1Digest integrationCommit, boolean open, boolean mergeable,
               boolean reviewed, boolean archived, boolean approved, boolean locked, @NotNull List comments, @NotNull List assignees)
  {
    this.head = head;
    this.target = target;
    this.draft = draft;
    this.integrationCommit = integrationCommit;
    this.assignees = assignees;
    this.commits = new ArrayList(commits);
    this.reachableCommits = new ArrayList(reachableCommits);
    this.targetHead = targetHead;
    this.sourceHead = sourceHead;
    this.events = events;
    this.author = author;
    this.mergedBy = mergedBy;
    this.open = open;
    this.mergeable = mergeable;
    this.reviewed = reviewed;
    this.archived = archived;
    this.approved = approved;
    this.locked = locked;
    this.comments = comments;
  }

  @Override
  public String toString()
  {
    // events must not be empty, since getFirst on an empty list throws NoSuchElementException; the
    // same holds for getFirstEvent and getFirstEventDetail.
    final NoteEntry m = getFirstEvent();
    return "["+m.getKey()+"] "+
           this.head.getFullName()+"->"+this.target.getFullName()+": "+m.getMessage().getContent().replace("\r", "\n").replace("\n", " ");
  }

  public boolean isOpen()
  {
    return open;
  }

  public boolean isMergeable()
  {
    return mergeable;
  }

  /**
   * PullRequestIndex passes whether the viewer's email is among the assignees in the mergeable
   * slot of the constructor.
   */
  public boolean isAssignedToMe()
  {
    return mergeable;
  }

  public boolean isApproved()
  {
    return approved;
  }

  public boolean isLocked()
  {
    return locked;
  }

  @NotNull
  public CommitRef3 getHead()
  {
    return this.head;
  }

  @NotNull
  public CommitRef3 getTarget()
  {
    return this.target;
  }

  @NotNull
  public List<Sha1Digest> getCommits()
  {
    return Collections.unmodifiableList(commits);
  }

  @NotNull
  public List<Sha1Digest> getReachableCommits()
  {
    return Collections.unmodifiableList(this.reachableCommits);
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

  @NotNull
  public NoteEntry getFirstEvent()
  {
    // The cast is needed because events is a raw List.
    return (NoteEntry)this.events.getFirst();
  }

  @NotNull
  public List<NoteEntry> getEvents()
  {
    return Collections.unmodifiableList(this.events);
  }

  @NotNull
  public NoteKey getFirstEventDetail()
  {
    return getFirstEvent().getKey();
  }

  @NotNull
  public PersonIdent2 getAuthor()
  {
    return this.author;
  }

  @Nullable
  public PersonIdent2 getUpdatedBy()
  {
    return this.mergedBy;
  }

  /**
   * PullRequestIndex passes the assignee logins of all versions in this slot.
   */
  @NotNull
  public List getComments()
  {
    return Collections.unmodifiableList(this.comments);
  }

  @NotNull
  public List<ReviewNoteEntry> getReviewers()
  {
    return Collections.unmodifiableList(this.assignees);
  }

  public boolean isDraft()
  {
    return draft;
  }

  public boolean isOutdated()
  {
    return reviewed;
  }

  public boolean isMissing()
  {
    return archived;
  }
}
