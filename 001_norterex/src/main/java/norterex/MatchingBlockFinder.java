/*
 * Finds a block of equal rows around an anchor inside a diff chunk and scores how well the two
 * sides match there. Starting at the anchor, the scan grows a window outward, on each side
 * absorbing differing rows and then a run of equal rows. After each new equal run it offers the
 * window to a BestMatchTracker, which also enforces the required span. align then slices the chunk
 * to the winning window, or returns null when nothing beat the minimum score.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchingBlockFinder implements RangeAligner {
  /**
   * Minimum score 0.4; a later candidate may replace the best one if it reaches 90% of the peak
   * score.
   */
  public static final MatchingBlockFinder DEFAULT = new MatchingBlockFinder(0.4D, 0.9D);

  private final double minScore;

  private final double decayFactor;

  public MatchingBlockFinder(final double minScore_, final double decayFactor_) {
    this.minScore = minScore_;
    this.decayFactor = decayFactor_;
  }

  @Override
  @Nullable
  public AlignmentResult align(@NotNull final DiffChunk range,
                               final int anchor,
                               final int top,
                               final int bottom,
                               final int seenNotEqual) {
    // top and bottom become the latest allowed start and the earliest allowed end, so a returned
    // slice always covers rows top through bottom.
    final BestMatchTracker best = new BestMatchTracker(this.minScore, this.decayFactor, top, bottom);
    scanRegion(range, anchor, seenNotEqual, best);
    // bestScore stays at -1 when no candidate passed, because the tracker records only scores
    // above minScore.
    if (best.bestScore < this.minScore)
      return null;
    else
      return new AlignmentResult(best.bestScore, DiffChunk.slice(range, best.bestStart, best.bestEnd));
  }

  // Grows the region around the anchor in both directions, alternately
  // swallowing differing and matching lines, and offers each candidate range.
  private void scanRegion(final DiffChunk range,
                          final int anchor,
                          final int seenNotEqual,
                          final BestMatchTracker best) {
    final LengthStats totalStats = new LengthStats();
    final LengthStats equalStats = new LengthStats();
    final LengthStats trailStats = new LengthStats();

    final String[] left = range.getLeftLines();
    final String[] right = range.getRightLines();
    final int length = range.getLength();

    Assertions.assertTrue(0 <= anchor && anchor < length);

    // run counts the current stretch of equal rows; both skip helpers share it, and it is reset
    // before each new stretch.
    final IntCounter run = new IntCounter(0);
    int up = anchor;
    // The backward pass examines the anchor row itself, so down begins one past it.
    int down = anchor + 1;
    up = skipMatchingBackward(up, range, totalStats, equalStats, run);
    down = skipMatchingForward(down, range, totalStats, equalStats, run);
    recordRun(trailStats, run);
    // The first candidate is the equal block that contains the anchor; if the anchor row differs,
    // this block is empty, running from anchor + 1 to anchor.
    best.offer(seenNotEqual, totalStats, equalStats, trailStats, up + 1, down - 1);
    // Every pass moves at least one boundary, because the row at each boundary is a mismatch that
    // accumulateMismatch consumes, so the loop ends once both edges leave the chunk.
    while (up >= 0 || down < length) {
      if (up >= 0) {
        final String leftValue = left[up];
        final String rightValue = right[up];
        Assertions.assertTrue(leftValue == null || rightValue == null || !Objects.equals(leftValue, rightValue));
        // Swallows the whole mismatching stretch, including rows that are null on both sides, and
        // adds its lengths to the total only.
        while (up >= 0 && accumulateMismatch(left[up], right[up], totalStats))
          up--;
        // Reset so that the next equal run is measured on its own.
        run.setValue(0);
        up = skipMatchingBackward(up, range, totalStats, equalStats, run);
        // Offers a window only when a non-empty equal run was found, so the window edge on this
        // side always sits on an equal row.
        if (recordRun(trailStats, run))
          best.offer(seenNotEqual, totalStats, equalStats, trailStats, up + 1, down - 1);
      }
      if (down < length) {
        final String leftValue2 = left[down];
        final String rightValue2 = right[down];
        Assertions.assertTrue(leftValue2 == null || rightValue2 == null || !Objects.equals(leftValue2, rightValue2));
        while (down < length && accumulateMismatch(left[down], right[down], totalStats))
          down++;
        run.setValue(0);
        down = skipMatchingForward(down, range, totalStats, equalStats, run);
        if (recordRun(trailStats, run))
          best.offer(seenNotEqual, totalStats, equalStats, trailStats, up + 1, down - 1);
      }
    }
    // If no window qualified, the final and widest window is offered regardless of what its last
    // step found.
    if (best.bestScore < 0.0D)
      best.offer(seenNotEqual, totalStats, equalStats, trailStats, up + 1, down - 1);
  }

  private static boolean recordRun(final LengthStats trailStats, final IntCounter run) {
    // Zero-length runs are not recorded, so the average in trailStats reflects only real equal
    // stretches.
    if (run.getValue() <= 0)
      return false;
    trailStats.add(run.getValue());
    return true;
  }

  private static int skipMatchingBackward(int up, final DiffChunk range, final LengthStats totalStats, final LengthStats equalStats, final IntCounter run) {
    final String[] left = range.getLeftLines();
    final String[] right = range.getRightLines();
    while (up >= 0) {
      final String leftValue = left[up];
      // A null on the left never counts as equal, so the skip stops there even when the right side
      // is null too.
      if (leftValue == null || !Objects.equals(leftValue, right[up]))
        break;
      // Each equal row adds its length to both totals, so the equal length is always a share of
      // the total length.
      run.increment();
      totalStats.add(leftValue.length());
      equalStats.add(leftValue.length());
      up--;
    }
    return up;
  }

  /**
   * Returns false for equal non-null values. Two nulls return true but add no length. Otherwise the longer side, or the one
   * present side, counts towards the total length.
   */
  private static boolean accumulateMismatch(@Nullable final String leftValue, @Nullable final String rightValue, @NotNull final LengthStats totalStats) {
    if (leftValue == null && rightValue == null)
      return true;
    if (Objects.equals(leftValue, rightValue))
      return false;
    if (leftValue != null && rightValue != null) {
      totalStats.add(Math.max(leftValue.length(), rightValue.length()));
    } else if (leftValue != null) {
      totalStats.add(leftValue.length());
    } else {
      totalStats.add(rightValue.length());
    }
    return true;
  }

  private static int skipMatchingForward(int down, final DiffChunk range, final LengthStats totalStats, final LengthStats equalStats, final IntCounter run) {
    final String[] left = range.getLeftLines();
    final String[] right = range.getRightLines();
    final int length = range.getLength();
    // Mirrors the backward skip and returns the first row outside the run, or the chunk length.
    while (down < length) {
      final String leftValue = left[down];
      if (leftValue == null || !Objects.equals(leftValue, right[down]))
        break;
      run.increment();
      totalStats.add(leftValue.length());
      equalStats.add(leftValue.length());
      down++;
    }
    return down;
  }
}
