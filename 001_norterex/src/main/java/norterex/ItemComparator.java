/*
 * Orders RepoStatusPair items by ascending status start position. compare casts both arguments, so
 * any other type throws ClassCastException; the constructor argument is ignored.
 */
package norterex;

import java.util.Comparator;

class ItemComparator implements Comparator {
  ItemComparator(BugIdLinkifier owner) {}

  public int compareItems(RepoStatusPair o1, RepoStatusPair o2) {
    int a = o1.status.getStart();
    int b = o2.status.getStart();
    return (a > b ? 1 : a < b ? -1 : 0);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareItems((RepoStatusPair) o1, (RepoStatusPair) o2);
  }
}
