/*
 * List-backed LIFO stack whose top is the last list element: push appends, pop removes the last
 * element, and peek reads it without removing it. Popping or peeking an empty stack throws
 * EmptyStackException. toString lists the items bottom first, in square brackets.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Stack {
  private final List items = new ArrayList();

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append('[');
    boolean first = true;
    for (final Iterator it = iterator(); it.hasNext();) {
      if (!first) {
        sb.append(", ");
      }
      sb.append(it.next());
      first = false;
    }
    sb.append(']');
    return sb.toString();
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public Object peek() {
    return peekAt(0);
  }

  public void push(Object item) {
    items.add(item);
  }

  public Object pop() {
    if (isEmpty()) {
      throw new EmptyStackException();
    }
    return items.removeLast();
  }

  private Object peekAt(int depth) {
    if (size() <= depth) {
      throw new EmptyStackException();
    }
    // Depth 0 is the top; with three items, depth 0 reads index 2.
    return items.get(items.size() - depth - 1);
  }

  private int size() {
    return items.size();
  }

  private Iterator iterator() {
    return items.iterator();
  }
}
