/*
 * Comparable wrapper around an int, ordered by numeric value, whose hash is the value itself, so
 * equal keys also hash alike.
 */
package norterex;

public class IntKey implements Comparable {
  private final int value;

  public IntKey(int value) {
    this.value = value;
  }

  public int compareValue(IntKey other) {
    return Comparators.compareInts(value, other.value);
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof IntKey) {
      return value == ((IntKey)obj).value;
    }
    return false;
  }

  @Override
  public int compareTo(Object o) {
    // The cast means that comparing with anything other than an IntKey throws ClassCastException.
    return compareValue((IntKey)o);
  }
}
