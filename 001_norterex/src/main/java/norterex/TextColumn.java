package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TextColumn extends TextColumnBase<CommitNode2> {

  public TextColumn() {
    super("Text");
  }

  @Override
  @Nullable
  protected String toText(@NotNull CommitNode2 r) {
    return r.getSubject();
  }

  @Override
  protected void fillText(@NotNull CommitNode2 r, @NotNull StyledTextSink sink) {
    r.writeContent(sink);
  }

  @Override
  public void fillTextAt(@NotNull CommitNode2 r, int cellSize, @NotNull StyledTextSink sink) {
    r.render(sink);
  }
}
