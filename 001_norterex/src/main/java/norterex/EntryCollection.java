/*
 * Wraps a collection of DetailedEntry objects and, once in the constructor, records their statuses
 * in an IndexWorkTreeState and computes three aggregate booleans. Status-set queries read that
 * snapshot, while the size and single-entry queries read the live collection. Every single-entry
 * accessor returns null unless exactly one entry exists. filter turns matching entries into their
 * tree providers, adding a RepositoryEntry for each non-recursive link whose statuses satisfy the
 * given PairMatcher.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EntryCollection
{
  private final Collection entries;
  private final IndexWorkTreeState index;
  /**
   * True only when the collection is non-empty and every entry isFlagged.
   */
  private final boolean allPresent;
  /**
   * True when at least one entry has a non-null getStatus.
   */
  private final boolean hasLinked;
  /**
   * True only when the collection is non-empty and every entry has a non-null getStatus.
   */
  private final boolean allLinked;

  protected EntryCollection(Collection entries)
{
    this.entries = entries;
    index = new IndexWorkTreeState();
    // Starting from size()>0 makes both "all" results false for zero entries rather than a vacuous
    // true.
    boolean all = entries.size()>0;
    boolean hasLinked = false;
    boolean allLinked = entries.size()>0;
    for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
      DetailedEntry entry = (DetailedEntry)iterator.next();
      index.addIndexStatus(entry.getKeyRef());
      index.addWorkTreeStatus(entry.getNameRef());
      index.addFlag(entry.getStatus());
      all &= entry.isFlagged();
      if (entry.getStatus()!=null)
        hasLinked = true;
      else {
        allLinked = false;
      }
    }
    allPresent = all;
    this.hasLinked = hasLinked;
    this.allLinked = allLinked;
  }

  @Nullable
  public final DetailedEntry single()
  {
    if (entries.size()!=1)
      return null;
    return (DetailedEntry)entries.iterator().next();
  }

  @NotNull
  public final Collection getEntries()
  {
    // A read-only view of the wrapped collection, not a copy.
    Collection res = Collections.unmodifiableCollection(entries);
    if (res==null) {
      nullCheckFailed(0);
    }
    return res;
  }

  public final boolean isSingle()
  {
    return entries.size()==1;
  }

  public final boolean isEmpty()
  {
    return entries.isEmpty();
  }

  public final boolean isNotEmpty()
  {
    return entries.size()>0;
  }

  public final boolean isAllPresent()
  {
    return allPresent;
  }

  /**
   * Same items as getAllMatching, copied into a new ArrayList.
   */
  public final Collection getMatchingEntries()
  {
    return new ArrayList(filter((indexStatus, workTreeStatus, submoduleFlag) -> true, PairMatcher.ANY));
  }

  /**
   * Each matching entry first contributes its target. A RepositoryEntry is then added, built from
   * the target's tree root and the link's source ref, when the entry has a non-recursive link and
   * annotationTypes matches its index and work-tree statuses. For example, two matching entries,
   * one with such a link, give three items.
   */
  public Collection filter(EntryMatcher filter, PairMatcher annotationTypes)
{
    List entries = filterEntries(filter);
    Collection result = new ArrayList(entries.size());
    for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
      DetailedEntry ve = (DetailedEntry)iterator.next();
      TreeProvider entry = ve.getTarget();
      result.add(entry);
      Target target = ve.getLink();
      boolean addAnnotated = (target!=null) && (!target.isRecursive()) && (annotationTypes.doesMatch(ve.getKeyRef(), ve.getNameRef()));
      if (addAnnotated) {
		  result.add(new RepositoryEntry(entry.getTreeRoot(), target.getSourceRef()));
      }
    }
    return result;
  }

  public final Collection getAllMatching()
  {
    return filter((indexStatus, workTreeStatus, submoduleFlag) -> true, PairMatcher.ANY);
  }

  /**
   * A null filter matches every entry; otherwise the matcher gets the index status, the work-tree
   * status and getStatus. Results keep the collection's iteration order.
   */
  @NotNull
  public final List filterEntries(EntryMatcher filter)
{
    List result = new ArrayList();
    for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
      DetailedEntry ve = (DetailedEntry)iterator.next();
      if ((filter == null) || (filter.doesMatch(ve.getKeyRef(), ve.getNameRef(), ve.getStatus()))) {
        result.add(ve);
      }
    }
    if (result == null) {
		nullCheckFailed(1);
	}
    return result;
  }

  public final boolean hasLinkedEntry()
  {
    return hasLinked;
  }

  public final boolean allHaveLinkedEntry()
  {
    return allLinked;
  }

  /**
   * Each of the six status-set queries returns false for an empty collection before consulting the
   * index, even the "within" forms.
   */
  public final boolean hasAnyIndexStatus(Set statuses)
  {
    if (entries.isEmpty()) {
      return false;
    }
    return index.hasAnyIndexStatus(statuses);
  }

  public final boolean indexStatusesWithin(Set statuses)
  {
    if (entries.isEmpty()) {
      return false;
    }
    return index.indexStatusesWithin(statuses);
  }

  public final boolean workTreeStatusesWithin(Set statuses)
  {
    if (entries.isEmpty()) {
      return false;
    }
    return index.workTreeStatusesWithin(statuses);
  }

  public final boolean hasAnyWorkTreeStatus(Set statuses)
  {
    if (entries.isEmpty()) {
      return false;
    }
    return index.hasAnyWorkTreeStatus(statuses);
  }

  public final boolean hasAnyFlag(Set flags)
  {
    if (entries.isEmpty()) {
      return false;
    }
    return index.hasAnyFlag(flags);
  }

  public final boolean flagsWithin(Set flags)
  {
    if (entries.isEmpty()) {
      return false;
    }
    return index.flagsWithin(flags);
  }

  /**
   * Returns the single entry's TreeProvider as a TaskContext. Like each getFirst method, it gives
   * null for two or more entries, not the first one.
   */
  @Nullable
  public final TaskContext getFirstAnnotation()
  {
    if (entries.size()!=1)
      return null;
    return ((DetailedEntry)entries.iterator().next()).getTarget();
  }

  @Nullable
  public final IndexStatus getFirstKey()
  {
    if (entries.size()!=1)
      return null;
    return ((DetailedEntry)entries.iterator().next()).getKeyRef();
  }

  @Nullable
  public final WorkTreeFileStatus getFirstValue()
  {
    if (entries.size()!=1)
      return null;
    return ((DetailedEntry)entries.iterator().next()).getNameRef();
  }

  @Nullable
  public final WorkingTreeStatus getFirstStatus()
  {
    if (entries.size()!=1)
      return null;
    return ((DetailedEntry)entries.iterator().next()).getStatus();
  }

  public final int size()
  {
    return entries.size();
  }

  private static void nullCheckFailed(int code)
  {
    String message = String.format("@NotNull method must not return null");
    throw new IllegalStateException(message);
  }
}
