/*
 * Steps forward through an array of SplitPath entries that must be sorted by the comparator.
 * nextEntry and peek read or advance the cursor, and findEntry moves it forward to an entry equal
 * to the given PathParts. Because findEntry never moves back, a series of lookups must come in
 * ascending order; entries passed over are not seen again.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

public class SplitPathIterator implements Iterator {
  private final SplitPath[] entries;
  private final SplitPathComparator comparator;
  private int position;

  private SplitPathIterator(SplitPath[] entries, SplitPathComparator comparator) {
    this.entries = entries;
    this.comparator = comparator;
  }

  @Override
  public boolean hasNext() {
    return this.position < this.entries.length;
  }

  public SplitPath nextEntry() {
    // Past the end this throws ArrayIndexOutOfBoundsException; call hasNext first.
    return this.entries[this.position++];
  }

  @Nullable
  public SplitPath findEntry(PathParts parts) {
    while (this.position < this.entries.length) {
      SplitPath entry = this.entries[this.position];
      // Entries smaller than the wanted path are skipped for good.
      int compare = this.comparator.compare(entry.parent, entry.name, parts.parent, parts.name);
      if (compare == 0) {
        ++this.position;
        return entry;
      }

      if (compare > 0) {
        // Once an entry sorts after the wanted path, the path is absent; the cursor stays on that
        // entry so a later, larger lookup can still match it.
        return null;
      }

      ++this.position;
    }
    return null;
  }

  @Nullable
  public SplitPath peek() {
    return this.position < this.entries.length ? this.entries[this.position] : null;
  }

  private static SplitPathIterator of(SplitPath[] entries) {
    return new SplitPathIterator(entries, (bs, bs1, bs2, bs3) -> SplitPathOrder.compareSplit(bs, bs1, bs2, bs3));
  }

  @Override
  public Object next() {
    return this.nextEntry();
  }

}
