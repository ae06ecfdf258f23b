/*
 * Sorted array ordered by a key derived from each element under a comparator the caller supplies;
 * add searches by the new element's key.
 */
package norterex;

import java.util.Comparator;
import java.util.function.Function;

public class KeyedSortedArray extends SortedArray {
  private final Function keyFunction;
  private final KeySearcher keySearcher;

  public KeyedSortedArray(int capacity, boolean allowDuplicates, Function keyFunction, Comparator comparator) {
    // Elements are compared through their derived keys, so sort and isSorted use the same ordering
    // as searchKey.
    super(capacity, allowDuplicates, (x, y) -> comparator.compare(keyFunction.apply(x), keyFunction.apply(y)));
    this.keyFunction = keyFunction;
    this.keySearcher = new KeySearcher(keyFunction, comparator);
  }

  @Override
  protected int search(Object value) {
    return searchKey(keyFunction.apply(value));
  }

  public int searchKey(Object k) {
    // The shared searcher's target is replaced on every search.
    keySearcher.target = k;
    return BinarySearcher.binarySearch(items, 0, count, keySearcher);
  }
}
