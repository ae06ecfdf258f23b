/*
 * Orders tree nodes in three stages. Favorite repositories come first when the favorites-first
 * setting is on, then expandable nodes are compared with others, then names in natural order. The
 * setting is read once when the class loads, so later changes do not affect the loaded comparator.
 */
package norterex;

import java.util.Comparator;

/**
 * Comparator for sorting named nodes.
 */
public final class NodeOrderComparator implements Comparator {

  /**
   * Shared instance.
   */
  public static final Comparator INSTANCE = new NodeOrderComparator();
  
  private static final boolean sortFavoritesFirst = new FavoritesFirstProp().getValueSynchronized();
  
  /**
   * Compares the given names.
   */
  public static int compareNames(String name1, String name2) {
    return Comparators.naturalCompare(name1, name2);
  }

  private NodeOrderComparator() {
  }

  /**
   * Compares the given nodes.
   */
  public int compareNodes(final NamedNode o1, final NamedNode o2) {
    final boolean f1 = o1 instanceof RepositoryListEntry ? ((RepositoryListEntry) o1).isFavorite() : false;
    final boolean f2 = o2 instanceof RepositoryListEntry ? ((RepositoryListEntry) o2).isFavorite() : false;
    
    if (sortFavoritesFirst) {
      final int fc = Comparators.compareBooleans(f1, f2);
      if (fc != 0) {
        return fc;
      }
    }
    
    final int ec = Comparators.compareBooleans(o1 instanceof ExpandableNode, o2 instanceof ExpandableNode);
    if (ec != 0)
      return ec;

    return compareNames(o1.getName(), o2.getName());
  }

  @Override
  public int compare(final Object o1, final Object o2) {
    // The casts are unchecked, so any argument that is not a NamedNode throws ClassCastException.
    return compareNodes((NamedNode) o1, (NamedNode) o2);
  }
}
