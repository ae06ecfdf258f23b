/*
 * Closed integer interval whose start is never above its end, plus a static helper that inserts
 * one interval into an ordered list and merges the ones it overlaps; equality and hashing use both
 * ends.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class IntRange {

  /**
   * Expects ranges sorted by start and disjoint; for an empty list an immutable single-element
   * list is returned. Touching ranges such as 1-3 and 4-6 stay separate, because only overlap
   * merges.
   */
  public static List mergeRange(List ranges, IntRange rangeToInsert) {
    if (ranges.isEmpty())
      return List.of(rangeToInsert);

    List result = new ArrayList(ranges.size() + 1);
    int start = rangeToInsert.start;
    int end = rangeToInsert.end;

    for (Iterator it = ranges.iterator();it.hasNext();) {
      IntRange range = (IntRange)it.next();

      // Example: list 1-3, 8-10 with 2-5 inserted; 1-3 overlaps, so start=1 and end=5; 8-10 starts
      // after 5, so 1-5 and 8-10 are emitted and the rest is copied.
      if (end < range.start) {
        result.add(new IntRange(start, end));
        result.add(range);

        while (it.hasNext())
          result.add(it.next());

        return result;
      }
      else if (range.end < start) {
        result.add(range);
      }
      else {
        start = Math.min(start, range.start);
        end = Math.max(end, range.end);
      }
    }

    result.add(new IntRange(start, end));
    return result;
  }

  public final int start;
  public final int end;

  public IntRange(int start, int end) {
    Assertions.assertTrue(end >= start);
    this.start = start;
    this.end = end;
  }

  /**
   * Both ends count as inside.
   */
  public boolean contains(int value) {
    return value >= start && value <= end;
  }

  @Override
  public String toString() {
    return start + " to " + end;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    IntRange range = (IntRange)obj;
    return start == range.start && end == range.end;
  }

  @Override
  public int hashCode() {
    return Objects.hash(start, end);
  }
}
