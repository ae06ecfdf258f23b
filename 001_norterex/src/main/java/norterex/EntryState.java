package norterex;

public final class EntryState {

  final boolean initial;
  boolean enabled;
  int primarySize; // 0 => not set
  int secondarySize; // 0 => not set

  EntryState(boolean initial, boolean enabled, int primarySize, int secondarySize) {
    this.initial = initial;
    this.enabled = enabled;
    this.primarySize = primarySize;
    this.secondarySize = secondarySize;
  }

  /**
   * @return true if enabled
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Get size/width for a specific layout (1 = primary, 2 = secondary).
   */
  public int getSize(int layout) {
    Assert.isTrue((layout == 1) || (layout == 2));
    if (layout == 1) {
      // When only the secondary size is set, it is halved, e.g. secondary 300 gives 150. Odd
      // values round down.
      if ((primarySize <= 0) && (secondarySize > 0))
        return secondarySize / 2;
      return primarySize;
    }

    // When only the secondary size is missing, the primary size is doubled, e.g. primary 150 gives
    // 300.
    if ((secondarySize <= 0) && (primarySize > 0))
      return primarySize * 2;
    return secondarySize;
  }

  /**
   * Set size/width for a specific layout (1 = primary, 2 = secondary).
   */
  public void setSize(int size, int layout) {
    // A size of 0 clears it, because 0 means "not set".
    Assert.isTrue(size >= 0);
    Assert.isTrue((layout == 1) || (layout == 2));
    if (layout == 1)
      primarySize = size;
    else
      secondarySize = size;
  }

}
