package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ProgressIterable implements Iterable {
  private final Collection items;
  private final ProgressSink progress;

  public ProgressIterable(@NotNull Collection items, @NotNull ProgressSink progress) {
    this.items = items;
    this.progress = progress;
  }

  @Override
  public Iterator iterator() {
    return new ProgressIterator(this.items, this.progress);
  }
}
