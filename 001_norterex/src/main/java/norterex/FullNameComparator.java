/*
 * Orders CommitRef3 values by full name through Comparators.compareNullable, using one shared
 * instance; compare casts both arguments, so any input that is not a CommitRef3 throws
 * ClassCastException.
 */
package norterex;

import java.util.Comparator;

public class FullNameComparator implements Comparator {

  public static final FullNameComparator INSTANCE = new FullNameComparator();

  private FullNameComparator() {
  }

  public int compareFullNames(CommitRef3 first, CommitRef3 second) {
    return Comparators.compareNullable(first.getFullName(), second.getFullName());
  }

  public int compare(Object o1, Object o2) {
    return this.compareFullNames((CommitRef3) o1, (CommitRef3) o2);
  }
}
