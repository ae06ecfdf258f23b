package norterex;

import java.util.Comparator;
import java.util.List;

/**
 * Supplies the children of the values of a tree and the order in which they are shown.
 */
interface NodeChildrenProvider<T> extends Comparator<T> {
  /**
   * Callers sort the list with this provider's compare, so the list may come in any order.
   */
  List getChildren(T node);
}
