/*
 * Iterator over a collection that is also the progress sink for the current item. It scales
 * progress within one item into overall progress on the wrapped sink, using the item index and the
 * collection size taken at construction.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ProgressIterator implements Iterator, ProgressSink {
  private final Iterator iterator;
  private final ProgressSink sink;
  private final int size;
  private int index;

  public ProgressIterator(@NotNull Collection collection, @NotNull ProgressSink sink) {
    // Starts before the first item, so the first next() moves to index 0.
    this.index = -1;
    this.iterator = collection.iterator();
    this.size = collection.size();
    this.sink = sink;
  }

  @Override
  public boolean hasNext() {
    return this.iterator.hasNext();
  }

  @Override
  public Object next() {
    ++this.index;
    Assertions.assertTrue(this.index < this.size);
    // Reports the start of the new item, e.g. entering item 2 of 5 sends 2 of 5 to the sink.
    this.setProgress(0L, 1L);
    return this.iterator.next();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setText(String text) {
    this.sink.setText(text);
  }

  @Override
  public void setProgress(long value, long maxValue) {
    Assertions.assertTrue(value >= 0L);
    Assertions.assertTrue(maxValue >= 0L);
    Assertions.assertTrue(value <= maxValue);
    // Combines the item index with the fraction inside the item. With index 1, size 4 and value 3
    // of 10, the sink gets 1*10+3 = 13 of 40.
    this.sink.setProgress(this.index * maxValue + value, this.size * maxValue);
  }
}
