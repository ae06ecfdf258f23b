/*
 * Keeps entries in registration order and answers neighbour queries for them. Entries add
 * themselves through register when constructed. The ArrayList holds the order, the HashSet rejects
 * duplicates, and a map caches each entry's position; register and clear discard that map and
 * indexOf rebuilds it on the next lookup.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeList implements Iterable<NodeListEntry> {

  private final List<NodeListEntry> items = new ArrayList<>();
  private final Set<NodeListEntry> itemSet = new HashSet<>();
  private Map<NodeListEntry, Integer> indexMap;

  protected NodeList() {
  }

  @Override
  @NotNull
  public final Iterator<NodeListEntry> iterator() {
    // The view is unmodifiable, so calling remove on this iterator throws
    // UnsupportedOperationException.
    Iterator<NodeListEntry> result = Collections.unmodifiableList(items).iterator();
    return result;
  }

  @Nullable
  public final NodeListEntry getPrevious(@NotNull NodeListEntry changeListNode) {
    int index = indexOf(changeListNode);
    Assertions.assertTrue(index >= 0);
    if (index == 0) {
      return null;
    }

    return items.get(index - 1);
  }

  @Nullable
  public final NodeListEntry getNext(@NotNull NodeListEntry changeListNode) {
    int index = indexOf(changeListNode);
    Assertions.assertTrue(index >= 0);
    if (index == items.size() - 1) {
      return null;
    }

    return items.get(index + 1);
  }

  /**
   * Entries are detached before the lists are emptied, so their getPrevious and getNext return
   * null instead of asking this list about a node it no longer indexes.
   */
  public final void clear() {
    for (NodeListEntry item : items) {
      item.detach();
    }

    items.clear();
    itemSet.clear();
    indexMap = null;
  }

  @NotNull
  public final Iterator<NodeListEntry> descendingIterator() {
    ListIterator<NodeListEntry> iter = items.listIterator(items.size());
    return new ReverseNodeIterator(this, iter);
  }

  final void register(NodeListEntry item) {
    Assertions.assertTrue(!itemSet.contains(item));
    indexMap = null;
    items.add(item);
    itemSet.add(item);
  }

  private int indexOf(@NotNull NodeListEntry node) {
    // Example: after registering a, b and c the rebuilt map is {a:0, b:1, c:2}, so getNext(b)
    // reads index 2 and returns c.
    if (indexMap == null) {
      rebuildIndex();
    }

    Integer index = indexMap.get(node);
    Assertions.requireNotNull(index);
    return index;
  }

  private void rebuildIndex() {
    indexMap = new HashMap<>(items.size());
    for (int i = 0; i < items.size(); i++) {
      indexMap.put(items.get(i), i);
    }
  }

}
