/*
 * Text column whose string for each commit comes from the subclass's textOf and passes through
 * escape before it is measured or drawn. Measuring calls textOf with no preceding node, painting
 * may pass one, and appendText copies the text without escaping it.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextColumnRenderer extends AuxiliaryTextColumn {
  protected TextColumnRenderer() {
  }

  @Override
  protected int measureContent(@NotNull VisibleGraphRows rows,
                               int firstRowIndex,
                               boolean reload,
                               GC gc,
                               Display display,
                               Event event) {
    // Keeps distinct texts only, so repeated strings are measured once.
    Set<String> strings = new HashSet<>();
    // Scans rows from 0 up to, but not including, the last visible row index.
    for (int rowIndex = 0; rowIndex < rows.getLastVisibleRow(); rowIndex++) {
      AbstractCommitNode node = (AbstractCommitNode) rows.getItemAt(rowIndex);
      if (node != null) {
        String string = textOf(node, null);
        if (string != null) {
          strings.add(string);
        }
      }
    }
    int maxWidth = 0;
    for (String string : strings) {
      // Measures the escaped form, which is the same string drawText draws, so the width fits the
      // painted text; the result is 0 when no row has text.
      maxWidth = Math.max(maxWidth, gc.stringExtent(escape(string)).x);
    }
    return maxWidth;
  }

  protected void paintCell(AbstractCommitNode node,
                           @NotNull VisibleGraphRows rows,
                           int firstRowIndex,
                           int itemOrder,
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
    // When firstRowIndex is above 0, textOf also receives the item at rowCount + firstRowIndex -
    // 1; otherwise it receives null.
    String text = textOf(node, firstRowIndex > 0 ? (AbstractCommitNode) rows.getItemAt(rows.getRowCount() + firstRowIndex - 1) : null);
    if (text == null) {
      return;
    }
    drawText(text, node, itemOrder, y, cellRight, itemOffsetY, gc);
  }

  /**
   * Subclasses can override this hook; the default draws the escaped text at x = itemOrder, y =
   * cellRight.
   */
  protected void drawText(String text, AbstractCommitNode node, int itemOrder, int y, int cellRight, int itemOffsetY, GC gc) {
    gc.drawString(escape(text), itemOrder, cellRight);
  }

  @Override
  protected void dispose() {
  }

  public void appendText(AbstractCommitNode node, StringBuilder line) {
    // Appends the raw text without escape; a null text appends the characters "null", as
    // StringBuilder does for a null String.
    line.append(textOf(node, null));
  }

  /**
   * Converts the text before it is measured and drawn.
   */
  protected String escape(String string) {
    // The default shortens the string with StringUtils.initials; overriding it changes both the
    // measured width and the drawn text.
    return StringUtils.initials(string);
  }

  /**
   * Null leaves the cell blank; firstNode is null during measuring and in appendText.
   */
  @Nullable
  protected abstract String textOf(@NotNull AbstractCommitNode node, @Nullable AbstractCommitNode firstNode);

  @Override
  protected void paintAuxiliary(GraphItem item, @NotNull VisibleGraphRows rows, int firstRowIndex, int itemOrder, int y, int cellRight, int graphX,
                                int rowHeight, int itemOffsetY, boolean inCommitList, boolean mouseEntered, boolean paintFully, Color background,
                                Color foreground, GC gc, Display display, Event event) {
    // Casts to AbstractCommitNode; other GraphItem types fail with ClassCastException.
    paintCell((AbstractCommitNode) item, rows, firstRowIndex, itemOrder, y, cellRight, graphX, rowHeight, itemOffsetY, inCommitList, mouseEntered, paintFully, background, foreground, gc, display, event);
  }

  @Override
  public void appendText(GraphItem item, StringBuilder line) {
    appendText((AbstractCommitNode) item, line);
  }
}
