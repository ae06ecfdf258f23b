/*
 * Orders CommitRef3 values first by whether each one is a local branch, through
 * Comparators.compareBooleans, and then by display name with Comparators.naturalCompare, so refs
 * in the same group sort by rootless name. The single instance is exposed as a raw Comparator.
 */
package norterex;

import java.util.Comparator;

public class RefOrderComparator implements Comparator {

  public static final Comparator INSTANCE = new RefOrderComparator();

  private RefOrderComparator() {
  }

  public int compareRefs(CommitRef3 first, CommitRef3 second) {
    int cmp = Comparators.compareBooleans(first.isBranch(), second.isBranch());
    return cmp != 0 ? cmp : Comparators.naturalCompare(first.getDisplayName(), second.getDisplayName());
  }

  public int compare(Object o1, Object o2) {
    return this.compareRefs((CommitRef3) o1, (CommitRef3) o2);
  }
}
