package norterex;

import java.util.Comparator;

/**
 * Compares objects of type T by a long key.
 */
public abstract class LongKeyComparator<T> implements Comparator<T> {

  /**
   * Objects are ordered by this key, ascending.
   */
  protected abstract long keyOf(T any);

  protected LongKeyComparator() {}

  @Override
  public int compare(T left, T right) {
    long a = keyOf(left);
    long b = keyOf(right);
    // Compares without subtraction, so large keys cannot overflow.
    return Comparators.compareLongs(a, b);
  }

}
