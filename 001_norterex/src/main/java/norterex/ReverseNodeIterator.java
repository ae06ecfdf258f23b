package norterex;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Walks a list backwards from its end; removal is not supported.
 */
class ReverseNodeIterator implements Iterator<TreeNode3> {

  final ListIterator<TreeNode3> listIterator;

  /**
   * The list argument is not stored.
   */
  ReverseNodeIterator(NodeList changeListItems, ListIterator<TreeNode3> listIterator) {
    this.listIterator = listIterator;
  }

  @Override
  public boolean hasNext() {
    return listIterator.hasPrevious();
  }

  @Override
  public TreeNode3 next() {
    return previousNode();
  }

  public TreeNode3 previousNode() {
    return listIterator.previous();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
