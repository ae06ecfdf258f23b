/*
 * Walks entries from last to first by turning a ListIterator's previous calls into next; it
 * expects the iterator to start at the end and rejects remove.
 */
package norterex;

import java.util.Iterator;
import java.util.ListIterator;

class ReverseNodeIterator implements Iterator<NodeListEntry> {

  final ListIterator<NodeListEntry> listIterator;

  ReverseNodeIterator(NodeList changeListItems, ListIterator<NodeListEntry> listIterator) {
    this.listIterator = listIterator;
  }

  @Override
  public boolean hasNext() {
    return listIterator.hasPrevious();
  }

  @Override
  public NodeListEntry next() {
    return previousNode();
  }

  public NodeListEntry previousNode() {
    return listIterator.previous();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

}
