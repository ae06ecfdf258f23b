/*
 * Text column that shows each commit's id passed through the subclass's formatValue, for painting
 * and for appended text alike, so the two outputs match. The width comes only from the subclass's
 * measureWidth, without reading the rows.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class ObjectCellRenderer extends AuxiliaryTextColumn {
  /**
   * Returns the width of the whole column for the given GC; it is called on every measure pass.
   */
  protected abstract int measureWidth(GC gc);

  /**
   * Converts a non-null commit id into the string that is drawn and copied.
   */
  protected abstract String formatValue(Object value);

  @Override
  protected int measureContent(@NotNull VisibleGraphRows rows, int firstRowIndex, boolean reload, GC gc, Display display, Event event) {
    return measureWidth(gc);
  }

  protected void paintCell(AbstractCommitNode commit,
                           @NotNull VisibleGraphRows rows,
                           int firstRowIndex,
                           int rowIndex,
                           int y,
                           int cellRight,
                           int graphX,
                           int rowHeight,
                           int itemOffsetY,
                           boolean inCommitList,
                           boolean mouseEntered,
                           boolean paintFully,
                           Color background,
                           Color foreground,
                           GC gc,
                           Display display,
                           Event event) {
    Object value = commit.getId();
    // A commit without an id leaves the cell blank.
    if (value == null) {
      return;
    }
    // Draws at x = rowIndex and y = cellRight, with no alignment offset.
    gc.drawString(formatValue(value), rowIndex, cellRight);
  }

  @Override
  protected void dispose() {
  }

  public void appendText(AbstractCommitNode commit, StringBuilder line) {
    Object value = commit.getId();
    if (value == null) {
      // Appends nothing for a commit without an id, matching what painting does.
      return;
    }
    line.append(formatValue(value));
  }

  @Override
  protected void paintAuxiliary(GraphItem item, @NotNull VisibleGraphRows rows, int firstRowIndex, int rowIndex, int y, int cellRight, int graphX,
                                int rowHeight, int itemOffsetY, boolean inCommitList, boolean mouseEntered, boolean paintFully,
                                Color background, Color foreground, GC gc, Display display, Event event) {
    // Casts to AbstractCommitNode; other GraphItem types fail with ClassCastException.
    paintCell((AbstractCommitNode) item, rows, firstRowIndex, rowIndex, y, cellRight, graphX, rowHeight, itemOffsetY, inCommitList, mouseEntered, paintFully, background, foreground, gc, display, event);
  }

  @Override
  public void appendText(GraphItem item, StringBuilder line) {
    // Uses the same cast as paintAuxiliary.
    appendText((AbstractCommitNode) item, line);
  }
}
