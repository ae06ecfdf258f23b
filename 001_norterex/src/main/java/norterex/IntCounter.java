/*
 * Holds one int that callers read and change in place through increment, add, decrement and
 * setAtLeast; sums wrap on int overflow like plain Java arithmetic.
 */
package norterex;

/**
 * A mutable int value, not thread-safe.
 */
public final class IntCounter {

  private int value;

  public IntCounter() {
    this.value = 0;
  }

  public IntCounter(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public void increment() {
    this.value += 1;
  }

  public void add(int value) {
    this.value += value;
  }

  /**
   * Only raises the value: 5 stays 5 for an argument of 3, and becomes 8 for 8.
   */
  public void setAtLeast(int value) {
    this.value = Math.max(this.value, value);
  }

  public void decrement() {
    this.value -= 1;
  }
}
