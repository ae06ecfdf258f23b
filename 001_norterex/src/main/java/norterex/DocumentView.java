/*
 * Exposes a LineTextEditor as a row model, forwarding row, count, revision and text queries to it
 * and casting each row to TreeNode2. getLines copies every line into a TextLines value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DocumentView implements RowModel {
  private final LineTextEditor document;

  public DocumentView(@NotNull LineTextEditor document) {
    this.document = document;
  }

  public @Nullable TreeNode2 getLine(int line) {
    return (TreeNode2) document.getRow(line);
  }

  @Override
  public int getRowCount() {
    return document.getRowCount();
  }

  public long getModifiedTime() {
    return document.getRevision();
  }

  public @NotNull String getLineText(int line) {
    return document.getLineWithEnding(line, (boolean[]) null);
  }

  public @NotNull String getLabel(int line) {
    return document.getLineText(line);
  }

  public void setDirty(boolean dirty) {
    document.layoutChildren(dirty);
  }

  public @NotNull TextLines getLines() {
    // Sized from the row count at call time. TextLines.fromArray then requires all but the last
    // entry to end in a newline.
    String[] lines = new String[document.getRowCount()];
    for (int i = 0; i < lines.length; i++)
      lines[i] = getLineText(i);
    return TextLines.fromArray(lines);
  }

  public boolean isDisposed() {
    return document.isDisposed();
  }

  @Override
  public @Nullable Object getRow(int index) {
    return getLine(index);
  }
}
