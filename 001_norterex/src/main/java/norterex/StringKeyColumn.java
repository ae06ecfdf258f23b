/*
 * Base for comment columns whose cell text and sort order both come from a single nullable string
 * key supplied by subclasses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StringKeyColumn extends CommentColumnBase {
  @Nullable
  protected abstract String getKey(@NotNull CommentRow r);

  protected StringKeyColumn(String name) {
    super(name);
  }

  @Override
  public final void drawCell(@NotNull CommentRow r, @NotNull ValueSink sink) {
    String string = getKey(r);
    // A null key leaves the cell empty instead of drawing anything.
    if (string != null) {
      sink.getLogger(string);
    }
  }

  @Override
  public int compare(@NotNull CommentRow l, @NotNull CommentRow r, boolean rising) {
    //noinspection unchecked
    return Comparators.applyDirection(Comparators.compareNullable(getKey(l), getKey(r)), rising);
  }
}
