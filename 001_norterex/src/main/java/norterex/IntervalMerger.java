/*
 * Sweeps two sequences of int ranges, each sorted by start, and emits consecutive spans labelled
 * with the values that cover them. Subclasses map elements to ranges and receive spans through
 * emitSpan, where null marks the side with no value there. When ranges overlap only in part, the
 * leading part is emitted alone and the remainder is trimmed to begin where the other range
 * starts. A null element ends its side just as an exhausted iterator does. Gaps covered by neither
 * side are not emitted.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public abstract class IntervalMerger {
  /**
   * @param value must be sorted by the range offset within a sequence
   * @return range corresponding to the value
   */
  protected abstract IntRange firstRange(Object value);

  protected abstract IntRange secondRange(Object value);

  protected abstract void emitSpan(@Nullable Object value1, @Nullable Object value2, int start, int end);

  protected IntervalMerger() {
  }

  public final void merge(Iterator it1, Iterator it2) {
    Object v1 = it1.hasNext() ? it1.next() : null;
    IntRange r1 = v1 != null ? firstRange(v1) : null;
    Object v2 = it2.hasNext() ? it2.next() : null;
    IntRange r2 = v2 != null ? secondRange(v2) : null;
    while (r1 != null || r2 != null) {
      if (r1 == null) {
        emitSpan(null, v2, r2.start, r2.end);
        v2 = it2.hasNext() ? it2.next() : null;
        r2 = v2 != null ? secondRange(v2) : null;
      }
      else if (r2 == null) {
        emitSpan(v1, null, r1.start, r1.end);
        v1 = it1.hasNext() ? it1.next() : null;
        r1 = v1 != null ? firstRange(v1) : null;
      }
      else if (r1.start < r2.start) {
        if (r1.end <= r2.start) {
          emitSpan(v1, null, r1.start, r1.end);
          v1 = it1.hasNext() ? it1.next() : null;
          r1 = v1 != null ? firstRange(v1) : null;
        }
        else {
          emitSpan(v1, null, r1.start, r2.start);
          r1 = new IntRange(r2.start, r1.end);
        }
      }
      else if (r1.start > r2.start) {
        if (r1.start >= r2.end) {
          emitSpan(null, v2, r2.start, r2.end);
          v2 = it2.hasNext() ? it2.next() : null;
          r2 = v2 != null ? secondRange(v2) : null;
        }
        else {
          emitSpan(null, v2, r2.start, r1.start);
          r2 = new IntRange(r1.start, r2.end);
        }
      }
      else {
        final int end = Math.min(r1.end, r2.end);
        emitSpan(v1, v2, r1.start, end);
        if (r1.end == end) {
          v1 = it1.hasNext() ? it1.next() : null;
          r1 = v1 != null ? firstRange(v1) : null;
        }
        else {
          r1 = new IntRange(end, r1.end);
        }
        if (r2.end == end) {
          v2 = it2.hasNext() ? it2.next() : null;
          r2 = v2 != null ? secondRange(v2) : null;
        }
        else {
          r2 = new IntRange(end, r2.end);
        }
      }
    }
  }
}
