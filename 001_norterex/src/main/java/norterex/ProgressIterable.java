/*
 * Iterable that wraps a collection so that each iteration reports progress to the given sink
 * through a fresh ProgressIterator.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ProgressIterable<T> implements Iterable<T> {
  private final Collection<T> items;
  private final ProgressSink progress;

  public ProgressIterable(@NotNull Collection<T> items, @NotNull ProgressSink progress) {
    this.items = items;
    this.progress = progress;
  }

  @Override
  public Iterator<T> iterator() {
    // Each call builds an independent iterator that starts again before the first item.
    return new ProgressIterator(this.items, this.progress);
  }
}
