/*
 * Comparator for Comparable values that delegates to Comparators.compareNullable; arguments that
 * are not Comparable cause a ClassCastException.
 */
package norterex;

import java.util.Comparator;

public final class NaturalComparator implements Comparator {
  public int compareNatural(Comparable a, Comparable b) {
    return Comparators.compareNullable(a, b);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareNatural((Comparable)o1, (Comparable)o2);
  }
}
