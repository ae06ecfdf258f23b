/*
 * ProgressSink that maps a child's progress onto the slice from..to, out of max, of a parent sink.
 * Each setProgress rescales value/totalMax into parent units. Results that are negative or past
 * the parent maximum are logged and dropped instead of forwarded, and parent failures are rethrown
 * with this range attached.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SubProgress implements ProgressSink {
  private static final Logger2 LOG = Log.getLogger("progress.range");
  /**
   * Read once at class load from the q.debugProgress system property. When true, every update is
   * logged with identity tags of this sink and its parent.
   */
  public static final boolean DEBUG_PROGRESS = SystemProperties.getBoolean("q.debugProgress", false);
  private final long from;
  private final long to;
  private final long max;
  private final ProgressSink parent;

  public static ProgressSink subRange(@NotNull ProgressSink progress, long from, long to) {
    Assertions.assertTrue(from >= 0L);
    Assertions.assertTrue(from < to);
    // Treats from as one item out of to items, so the slice is one step wide, e.g. from 2, to 5
    // covers 2/5 to 3/5 of the parent.
    return createRange(progress, from, from + 1L, to);
  }

  public static ProgressSink subRangeStarted(@NotNull ProgressSink progress, long from, long to) {
    Assertions.assertTrue(from >= 0L);
    Assertions.assertTrue(from < to);
    ProgressSink p = subRange(progress, from, to);
    // Reporting 0 of 1 at once moves the parent to the start of the slice.
    p.setProgress(0L, 1L);
    return p;
  }

  public static ProgressSink createPercentRange(@NotNull ProgressSink progress, long from, long to) {
    // Uses max 100, so from 20, to 50 covers 20% to 50% of the parent.
    return createRange(progress, from, to, 100L);
  }

  public static ProgressSink createRange(@NotNull ProgressSink progress, long from, long to, long max) {
    Assertions.assertTrue(from >= 0L);
    Assertions.assertTrue(to >= 0L);
    Assertions.assertTrue(max > 0L);
    Assertions.assertTrue(from <= to);
    return new SubProgress(progress, from, to, max);
  }

  public static ProgressSink createRangeStarted(@NotNull ProgressSink progress, long from, long to, long max) {
    Assertions.assertTrue(from >= 0L);
    Assertions.assertTrue(to >= 0L);
    Assertions.assertTrue(max > 0L);
    Assertions.assertTrue(from <= to);
    ProgressSink p = new SubProgress(progress, from, to, max);
    // Reporting 0 of 1 here moves the parent to from/max right away.
    p.setProgress(0L, 1L);
    return p;
  }

  private SubProgress(@NotNull ProgressSink progress, long from, long to, long max) {
    this.parent = progress;
    this.from = from;
    this.to = to;
    this.max = max;
  }

  @Override
  public void setText(String text) {
    this.parent.setText(text);
  }

  @Override
  public void setProgress(long value, long totalMax) {
    Assertions.assertTrue(value >= 0L);
    Assertions.assertTrue(totalMax >= 0L);
    Assertions.assertTrue(value <= totalMax);
    if (DEBUG_PROGRESS) {
      LOG.info("[from, to]/max: [" + this.from + ", " + this.to + "]/" + this.max + "; value/maxValue: " + value + "/" + totalMax + " - " + DebugFlags.identityTag(this) + ", parent: " + DebugFlags.identityTag(this.parent));
    }

    // Example: from 20, to 50, max 100 and value 1 of 2 give parentValue 1*30+20*2 = 70 and
    // parentMax 2*100 = 200, i.e. 35%. A totalMax of 0 sends 0 of 0.
    long parentMax = totalMax * this.max;
    long parentValue = value * (this.to - this.from) + this.from * totalMax;
    // Negative results from long overflow, or a value beyond parentMax when to exceeds max, are
    // logged as warnings and skipped.
    if (parentValue >= 0L && parentMax >= 0L && parentValue <= parentMax) {
      try {
        this.parent.setProgress(parentValue, parentMax);
      } catch (BugException e) {
        // Rewraps a parent failure with this range and its input, so each nested range adds its
        // own context to the message.
        throw new BugException("[from=" + this.from + ", to=" + this.to + ", max=" + this.max + "] - (value=" + value + ", maxValue=" + totalMax + ")", e);
      }
    } else {
      LOG.warn("ignored [from, to]/max: [" + this.from + ", " + this.to + "]/" + this.max + "; value/maxValue: " + value + "/" + totalMax);
    }

  }
}
