/*
 * Integer preference backed by a PrefsNode. Reads go through RangeUtils.clamp with the configured
 * min and max.
 */
package norterex;

public final class RangedValue {
  private final String name;
  private final PrefsNode store;
  private final int min;
  private final int max;
  private int current;

  public RangedValue(String name, int initial, PrefsNode store) {
    this(name, initial, Integer.MIN_VALUE, Integer.MAX_VALUE, store);
  }

  public RangedValue(String name, int initial, int min, int max, PrefsNode store) {
    // initial must satisfy min <= initial < max, so max itself is not accepted as an initial
    // value.
    Assertions.assertTrue(min < max);
    Assertions.assertTrue(initial >= min);
    Assertions.assertTrue(initial < max);
    this.name = name;
    this.store = store;
    this.min = min;
    this.max = max;
    // initial is only the fallback passed to store.getInt. The loaded value is not range-checked
    // here.
    this.current = store.getInt(name, initial);
  }

  public int getValue() {
    return RangeUtils.clamp(this.min, this.current, this.max);
  }

  public void setValue(int newValue) {
    // An unchanged value skips the store write. A new value is stored as given, even outside the
    // range, and is bounded only when getValue reads it.
    if (newValue == this.current) {
      return;
    }
    this.current = newValue;
    this.store.putInt(this.name, newValue);
  }
}
