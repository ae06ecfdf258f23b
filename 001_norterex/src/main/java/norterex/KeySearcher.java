/*
 * Binary-search probe that applies the key function to an element and compares the result with the
 * settable target key, using the given comparator.
 */
package norterex;

import java.util.Comparator;
import java.util.function.Function;

class KeySearcher implements Comparison {
  private final Function keyFunction;
  private final Comparator comparator;
  Object target;

  public KeySearcher(Function keyFunction, Comparator comparator) {
    this.keyFunction = keyFunction;
    this.comparator = comparator;
  }

  @Override
  public int compare(Object value) {
    return comparator.compare(keyFunction.apply(value), target);
  }
}
