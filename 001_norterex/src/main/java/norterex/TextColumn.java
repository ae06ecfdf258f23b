package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TextColumn extends TextColumnBase {

  public TextColumn() {
    super("Text");
  }

  @Override
  @Nullable
  protected String getText(@NotNull CommitNode2 r) {
    return r.getSubject();
  }

  @Override
  protected void setText(@NotNull CommitNode2 r, @NotNull StyledTextSink sink) {
    r.writeContent(sink);
  }

  @Override
  public void writeCell(@NotNull CommitNode2 r, int cellSize, @NotNull StyledTextSink sink) {
    r.writeCellContent(sink);
  }
}
