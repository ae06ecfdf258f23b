package norterex;

/**
 * A mutable boolean flag.
 */
public final class BooleanFlag {

  private boolean value;

  public BooleanFlag() {
    this(false);
  }

  public BooleanFlag(boolean initial) {
    value = initial;
  }

  public boolean getValue() {
    return value;
  }

  /**
   * Plain setter without the monitor; mixing it with the synchronized methods gives no visibility
   * guarantee.
   */
  public void setValue(boolean val) { this.value = val;}

  /**
   * Returns the value while holding this object's monitor.
   */
  public synchronized boolean getValueSynchronized() {
    return this.value;
  }

  /**
   * Sets a new value and returns the old one.
   *
   * @param newValue the value that will be set (synchronized)
   * @return the old value
   */
  public synchronized boolean getAndSet(boolean newValue) {
    // Atomic swap under this object's monitor.
    boolean tmp = this.value;
    this.value = newValue;
    return tmp;
  }
}
