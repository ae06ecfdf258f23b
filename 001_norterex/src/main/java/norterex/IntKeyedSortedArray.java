/*
 * Sorted array ordered by an int key taken from each element, either ascending or descending.
 * Sorting uses a derived comparator, while every search reuses one IntKeySearcher and overwrites
 * its target first.
 */
package norterex;

import java.util.Comparator;
import java.util.function.ToIntFunction;

public class IntKeyedSortedArray extends SortedArray {
  private final ToIntFunction keyFunction;
  private final IntKeySearcher intSearcher;

  public IntKeyedSortedArray(int capacity, boolean allowDuplicates, boolean descending, ToIntFunction keyFunction) {
    super(capacity, allowDuplicates, comparatorFor(keyFunction, descending));
    this.intSearcher = new IntKeySearcher(keyFunction, descending);
    this.keyFunction = keyFunction;
  }

  private static Comparator comparatorFor(ToIntFunction keyFunction, boolean descending) {
    if (descending) {
      // Negating the key reverses the order; for example keys 1 and 5 become -1 and -5, so 5 sorts
      // first.
      return Comparator.comparingInt(x -> -keyFunction.applyAsInt(x));
    }
    else {
      return Comparator.comparingInt(keyFunction);
    }
  }

  @Override
  protected int search(Object value) {
    return searchInt(keyFunction.applyAsInt(value));
  }

  public int searchInt(int k) {
    // The target must be set before the search, because the searcher reads it on every probe.
    intSearcher.target = k;
    return BinarySearcher.binarySearch(items, 0, count, intSearcher);
  }
}
