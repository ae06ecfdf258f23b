/*
 * Orders Named values by name with String.compareTo, so the order is case-sensitive and nulls come
 * first; non-Named arguments fail the cast.
 */
package norterex;

import java.util.Comparator;

public final class NamedComparator implements Comparator {
  public int compareItems(final Named l, final Named r) {
    if (l == null && r == null) {
      return 0;
    }
    if (l == null) {
      return -1;
    }
    if (r == null) {
      return 1;
    }
    return l.getName().compareTo(r.getName());
  }

  @Override
  public int compare(final Object left, final Object right) {
    return this.compareItems((Named) left, (Named) right);
  }
}
