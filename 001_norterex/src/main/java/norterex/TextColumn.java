/*
 * Comment text column: the row's subject is the plain text, writeContent fills the styled text,
 * and render fills the cell-sized variant.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TextColumn extends TextColumnBase<CommentRow> {

  public TextColumn() {
    super("Text");
  }

  @Override
  @Nullable
  protected String toText(@NotNull CommentRow r) {
    return r.getSubject();
  }

  @Override
  protected void fillText(@NotNull CommentRow r, @NotNull StyledTextSink sink) {
    r.writeContent(sink);
  }

  @Override
  public void fillTextAt(@NotNull CommentRow r, int cellSize, @NotNull StyledTextSink sink) {
    r.render(sink);
  }
}
