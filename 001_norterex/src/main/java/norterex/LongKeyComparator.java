package norterex;

import java.util.Comparator;

/**
 * Compares objects by a long key.
 */
public abstract class LongKeyComparator implements Comparator {

  /**
   * Objects are ordered by this key, ascending.
   */
  protected abstract long keyOf(Object any);

  protected LongKeyComparator() {}

  @Override
  public int compare(Object left, Object right) {
    long a = keyOf(left);
    long b = keyOf(right);
    // Compares without subtraction, so large keys cannot overflow.
    return Comparators.compareLongs(a, b);
  }

}
