/*
 * Binary-search probe that compares an element's int key with the mutable target. It flips the
 * sign when descending, so the probe matches arrays sorted from high to low.
 */
package norterex;

import java.util.function.ToIntFunction;

class IntKeySearcher implements Comparison {
  private final ToIntFunction keyFunction;
  private final boolean descending;
  int target;

  public IntKeySearcher(ToIntFunction keyFunction, boolean descending) {
    this.keyFunction = keyFunction;
    this.descending = descending;
  }

  @Override
  public int compare(Object array) {
    return (descending ? -1 : 1) * Integer.compare(keyFunction.applyAsInt(array), target);
  }
}
