/*
 * Text column that shows one date per commit, taken from the subclass's getDate and formatted
 * through the factory. Measuring and painting both go through formatDate, while appendText uses
 * the factory's default-file-name date format instead, so copied text can differ in format from
 * what is drawn. A node with no date gets no text on any path.
 */
package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DateCellRenderer extends AuxiliaryTextColumn {
  private final DateFormatFactory factory;

  protected DateCellRenderer(@NotNull DateFormatFactory factory) {
    this.factory = factory;
  }

  @Override
  protected int measureContent(@NotNull VisibleGraphRows rows,
                               int firstRowIndex,
                               boolean reload,
                               GC gc,
                               Display display,
                               Event event) {
    // Holds the distinct digit patterns of the formatted dates; dates that differ only in their
    // digits share one entry and are measured once.
    Set<String> patterns = new HashSet<>();
    // Scans rows from 0 up to, but not including, the last visible row index, whatever
    // firstRowIndex is.
    for (int rowIndex = 0; rowIndex < rows.getLastVisibleRow(); rowIndex++) {
      AbstractCommitNode node = (AbstractCommitNode) rows.getItemAt(rowIndex);
      if (node != null) {
        String string = formatDate(node);
        if (string != null) {
          StringBuilder builder = new StringBuilder();
          for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            // Each digit becomes 9, so "12:05" and "03:41" both reduce to the pattern "99:99".
            if (Character.isDigit(ch)) {
              builder.append("9");
            } else {
              builder.append(ch);
            }
          }
          patterns.add(builder.toString());
        }
      }
    }
    // Stays 0 when no row yields a date.
    int width = 0;
    for (String pattern : patterns) {
      width = Math.max(width, gc.stringExtent(pattern).x);
    }
    return width;
  }

  protected void paintCell(AbstractCommitNode item,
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
    String string = formatDate(item);
    if (string == null) {
      return;
    }
    // Right-aligns the text so that it ends at x = rowIndex + graphX, with cellRight as y; e.g. 10
    // + 200 with a string 60 pixels wide starts at 150.
    gc.drawString(string, rowIndex + graphX - gc.stringExtent(string).x, cellRight);
  }

  @Override
  protected void dispose() {
  }

  public void appendText(AbstractCommitNode node, StringBuilder line) {
    Date date = getDate(node);
    if (date == null) {
      return;
    }
    line.append(factory.getDefaultFileName().getDateFormat().format(date));
  }

  /**
   * Subclasses choose which date of the node to show; null leaves the cell and the copied text
   * empty.
   */
  @Nullable
  protected abstract Date getDate(AbstractCommitNode node);

  @Nullable
  private String formatDate(AbstractCommitNode node) {
    Date date = getDate(node);
    return date != null ? factory.getFormatter().format(date) : null;
  }

  @Override
  protected void paintAuxiliary(GraphItem item, @NotNull VisibleGraphRows rows, int firstRowIndex, int itemOrder, int y, int cellRight, int graphX,
                                int rowHeight, int itemOffsetY, boolean inCommitList, boolean mouseEntered, boolean paintFully,
                                Color background, Color foreground, GC gc, Display display, Event event) {
    // Casts to AbstractCommitNode; any other GraphItem fails with ClassCastException.
    paintCell((AbstractCommitNode) item, rows, firstRowIndex, itemOrder, y, cellRight, graphX, rowHeight, itemOffsetY, inCommitList, mouseEntered, paintFully, background, foreground, gc, display, event);
  }

  @Override
  public void appendText(GraphItem item, StringBuilder line) {
    appendText((AbstractCommitNode) item, line);
  }
}
