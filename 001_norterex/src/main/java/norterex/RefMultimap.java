/*
 * Maps each ref, null included, to the commits added for it, kept in insertion order. getCommits
 * returns that list as it stands or as a sorted copy. It takes the order from the ref first and
 * from the caller second.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefMultimap {
  private final Map refCommits = new HashMap();

  public RefMultimap() {
  }

  @Override
  public String toString() {
    return "size = " + this.refCommits.size();
  }

  /**
   * Replaces any existing list with an empty one, dropping commits already added for the ref.
   */
  public void addRef(@Nullable NodeRef ref) {
    this.refCommits.put(ref, new ArrayList());
  }

  /**
   * Adds without the duplicate checks that addCommits makes.
   */
  public void addCommit(@Nullable NodeRef ref, @NotNull NamedRef commit) {
    this.getOrCreateCommits(ref).add(commit);
  }

  public void removeRef(@Nullable NodeRef ref) {
    this.refCommits.remove(ref);
  }

  public void addCommits(@Nullable NodeRef ref, List commits) {
    List offsetRef = this.getOrCreateCommits(ref);
    // The assertions require no duplicates in the current list, in the input, or after merging.
    // Adding a commit the ref already holds therefore fails the last one.
    Assertions.assertTrue(new HashSet(offsetRef).size() == offsetRef.size());
    Assertions.assertTrue(new HashSet(commits).size() == commits.size());
    offsetRef.addAll(commits);
    Assertions.assertTrue(new HashSet(offsetRef).size() == offsetRef.size());
  }
  @NotNull
  public List getCommits(@Nullable NodeRef ref, SortOrder sortOrder) {
    List list = (List)this.refCommits.get(ref);
    // Refs never added give an empty list.
    if (list == null) {
      return Collections.emptyList();
    } else {
      // the ref's own sort order takes precedence over the given one
      SortOrder defaultOrder = ref != null ? ref.getSortOrder() : null;
      List unmodifiableList;
      // Only the ref's own AS_IS keeps insertion order, returned as a live read-only view. AS_IS
      // passed as the argument reaches comparatorFor and sorts by name.
      if (defaultOrder == SortOrder.AS_IS) {
        unmodifiableList = Collections.unmodifiableList(list);
        return unmodifiableList;
      } else {
        unmodifiableList = Collections.unmodifiableList(CollectionUtils.sortedCopy((Collection)list, comparatorFor(defaultOrder != null ? defaultOrder : sortOrder)));
        return unmodifiableList;
      }
    }
  }

  public Set getRefs() {
    return Collections.unmodifiableSet(this.refCommits.keySet());
  }

  private List getOrCreateCommits(@Nullable NodeRef ref) {
    List list = (List)this.refCommits.get(ref);
    if (list == null) {
      list = new ArrayList();
      this.refCommits.put(ref, list);
    }

    return list;
  }
  /**
   * BY_DATE puts the larger getValue first, so 200 comes before 100, and breaks ties by name.
   * BY_NAME_NUMBERS_REVERSED passes true to the natural compare. Any other order, null included,
   * sorts by name.
   */
  private static Comparator<NamedRef> comparatorFor(SortOrder sort) {
    if (sort == SortOrder.BY_NAME_NUMBERS_REVERSED) {
      return (o1, o2) -> {
        return Comparators.naturalCompareIgnoreCase(o1.getKey(), o2.getKey(), true);
      };
    } else {
      Comparator<NamedRef> nameComparator =  (o1, o2) -> {
        return Comparators.naturalCompareIgnoreCase(o1.getKey(), o2.getKey(), false);
      };
      return sort != SortOrder.BY_DATE ? nameComparator : (o1, o2) -> {
        int timeOrdering = -Comparators.compareLongs(o1.getValue(), o2.getValue());
        return timeOrdering != 0 ? timeOrdering : nameComparator.compare(o1, o2);
      };
    }
  }
}
