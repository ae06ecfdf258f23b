/*
 * Fixed-capacity array kept in comparator order, with subclasses supplying the binary search that
 * add relies on. add inserts at the position the search finds, shifting later items right, and
 * rejects a match when duplicates are not allowed. appendUnchecked followed by sort allows bulk
 * loading.
 */
package norterex;

import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings("rawtypes")
public abstract class SortedArray {
  private final boolean allowDuplicates;
  private final Comparator comparator;
  Object[] items;
  int count;

  protected SortedArray(int capacity, boolean allowDuplicates, Comparator comparator) {
    this.items = new Object[capacity];
    this.allowDuplicates = allowDuplicates;
    this.comparator = comparator;
  }

  public int size() {
    return count;
  }

  public Object get(int i) {
    // Only the upper bound is checked here; a negative index fails at the array access itself.
    if (i >= count) {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    return items[i];
  }

  public void sort() {
    Arrays.sort(items, 0, count, comparator);
  }

  public boolean add(Object value) {
    final int n = search(value);
    if (n >= 0 && !allowDuplicates) {
      return false;
    }
    // A negative result encodes the insertion point as -(point+1); for example -3 gives index 2.
    final int index = n >= 0 ? n : -(n + 1);
    // add never grows the array, so ensureCapacity must be called before inserting into a full
    // array.
    System.arraycopy(items, index, items, index + 1, count - index);
    items[index] = value;
    ++count;
    return true;
  }

  public void appendUnchecked(Object value) {
    items[count++] = value;
  }

  public void ensureCapacity(int n) {
    if (items.length >= n) {
      return;
    }
    final Object[] old = items;
    // Allocates n plus 1000 slots and copies only the count live items.
    items = new Object[n + 1000];
    System.arraycopy(old, 0, items, 0, count);
  }

  public boolean isSorted() {
    for (int i = 1; i < count; i++) {
      final int compare = comparator.compare(items[i - 1], items[i]);
      if (compare > 0 || compare == 0 && !allowDuplicates) {
        return false;
      }
    }
    return true;
  }

  public Object[] toArray(Class type) {
    return Arrays.copyOf(items, count, type);
  }

  protected abstract int search(Object value);
}
