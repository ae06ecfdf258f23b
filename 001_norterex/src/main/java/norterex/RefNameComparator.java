/*
 * Orders any NamedRef2 by full name using Comparators.naturalCompare, through one shared instance;
 * compare casts both arguments and throws ClassCastException for other types.
 */
package norterex;

import java.util.Comparator;

public class RefNameComparator implements Comparator {

  public static final RefNameComparator INSTANCE = new RefNameComparator();

  private RefNameComparator() {
  }

  public int compareNames(NamedRef2 first, NamedRef2 second) {
    return Comparators.naturalCompare(first.getName(), second.getName());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return this.compareNames((NamedRef2)o1, (NamedRef2)o2);
  }
}
