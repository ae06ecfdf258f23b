/*
 * Immutable value reported by a LogUpdateResult, holding two flags and an optional reference;
 * nothing is computed, and each getter returns its constructor argument unchanged.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class LogUpdateDetails {
  /**
   * Shared instance with both flags false and no reference; LogUpdater.EMPTY returns it.
   */
  public static final LogUpdateDetails EMPTY = new LogUpdateDetails(false, false, null);
  private final boolean changed;
  private final boolean reset;
  private final RefSelector reference;

  public LogUpdateDetails(boolean changed, boolean reset, @Nullable RefSelector reference) {
    this.changed = changed;
    this.reset = reset;
    this.reference = reference;
  }

  public boolean getChanged() {
    return this.changed;
  }

  public boolean getReset() {
    return this.reset;
  }

  @Nullable
  public RefSelector getReference() {
    return this.reference;
  }
}
