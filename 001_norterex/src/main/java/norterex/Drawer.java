/*
 * Base for items drawn one after another along a row. Each subclass's layout paints at x and
 * returns the x where the next item may start, recording width, height and end through the
 * protected setters. The base supplies text helpers that cap measured widths at maxWidth and
 * shorten drawn text in the middle, plus a sign icon drawer. Width and end stay -1 until a layout
 * sets them.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Drawer {
  private final GraphLayoutNode context;
  private final int maxWidth;
  private int width = -1;
  private int end = -1;
  private int height;

  public abstract int layout(int x, int y, int height, boolean isHovered, @Nullable RefDecoration selection, GC gc);

  /**
   * The pen is 3 pixels when penWidth is 2, else 1, and rx is half the smaller side minus the pen.
   * Both flags draw a plus raised 2 pixels above a bar, up alone a plus, down alone a bar, and
   * neither two parallel bars. With width 10, height 12 and pen 1, rx is 4.
   */
  public static void drawSignIcon(int x, int y, int width, int height, int penWidth, Color color, boolean up, boolean down, GC gc) {
    int oldWidth = gc.getLineWidth();

    try {
      int newLineWidth = penWidth == 2 ? 3 : 1;
      gc.setLineWidth(newLineWidth);
      gc.setForeground(color);
      int midX = x + width / 2;
      int midY = y + height / 2;
      int rx = (Math.min(width, height) - newLineWidth) / 2;
      if (up && down) {
        gc.drawLine(midX, midY - rx - 2, midX, midY + rx - 2);
        gc.drawLine(midX - rx, midY - 2, midX + rx, midY - 2);
        gc.drawLine(midX - rx, midY + rx + 1, midX + rx, midY + rx + 1);
      } else if (up) {
        gc.drawLine(midX, midY - rx, midX, midY + rx);
        gc.drawLine(midX - rx, midY, midX + rx, midY);
      } else if (down) {
        gc.drawLine(midX - rx, midY, midX + rx, midY);
      } else {
        int axd = penWidth == 2 ? 2 : 1;
        gc.drawLine(midX - rx, midY - axd, midX + rx, midY - axd);
        gc.drawLine(midX - rx, midY + axd + 1, midX + rx, midY + axd + 1);
      }
    } finally {
      gc.setLineWidth(oldWidth);
    }
  }

  /**
   * Level 2 gives 15.
   */
  public static int indentFor(int level) {
    return 7 * level + 1;
  }

  protected static int advance(int y) {
    return y + 1;
  }

  protected static int retreat(int y) {
    return y - 3;
  }

  protected static boolean drawTruncatedText(GC gc, int x, int y, int rowHeight, int textHeight, String text, int maxWidth) {
    int oldAntialias = WidgetUtils.disableAntialias(gc);
    try {
      boolean truncated = false;

      // Centres the text in the row: rowHeight 17 and textHeight 14 give a shift of 2, and taller
      // text gets 0.
      int shift = Math.max(0, (rowHeight - textHeight + 1) / 2);
      String toDraw = text;
      if (text.length() > 2 && gc.stringExtent(toDraw).x > maxWidth) {
        truncated = true;
        // Binary search for the number of middle characters to drop so the text fits.
        int left = 0;
        int right = text.length() - 1;
        // left always names a cut that is still too wide (k=0 is the full text), and right names
        // one that fits or the largest cut tried. The loop narrows them until they are adjacent
        // and then right is used. If even right = length-1 is too wide, that shortest form is
        // drawn anyway.
        while (right - left > 1) {
          int k = (left + right) / 2;
          String candidate = abbreviate(text, k);
          int width = gc.stringExtent(candidate).x;
          if (width == maxWidth) {
            right = k;
            break;
          }
          if (width < maxWidth) {
            right = k;
          } else {
            left = k;
          }
        }
        toDraw = abbreviate(text, right);
      }
      gc.drawString(toDraw, x, advance(y) + shift, true);
      // Reports whether any shortening happened.
      return truncated;
    } finally {
      WidgetUtils.setAntialiasSafe(gc, oldAntialias);
    }
  }

  protected static int fitWidth(String text, GC gc, int maxWidth) {
    return Math.min(gc.stringExtent(text).x, maxWidth);
  }

  protected static void drawOptionalSign(int x, int y, int width, int height, int penWidth, @NotNull Color color, @Nullable Integer up, @Nullable Integer down, GC gc) {
    if (up != null || down != null) {
      // A count of zero or less means no change in that direction, so two zeros draw the parallel
      // bars.
      boolean isUp = up != null && up > 0;
      boolean isDown = down != null && down > 0;
      drawSignIcon(x, y, width, height, penWidth, color, isUp, isDown, gc);
    }
  }

  protected Drawer(@NotNull GraphLayoutNode context, int maxWidth) {
    this.context = context;
    this.maxWidth = maxWidth;
  }

  protected int measureText(String text, GC gc) {
    return fitWidth(text, gc, this.maxWidth);
  }

  protected boolean drawText(GC gc, int x, int y, int rowHeight, int textHeight, String text) {
    return drawTruncatedText(gc, x, y, rowHeight, textHeight, text, this.maxWidth);
  }

  @Nullable
  protected final Color resolveColor(@Nullable RefDecoration selection) {
    // Null when there is no selection.
    return selection != null ? selection.refType.getBorderColor(this.context, selection.highlighted) : null;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  protected final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final int getEnd() {
    return this.end;
  }

  protected final void setEnd(int end) {
    this.end = end;
  }

  protected final GraphLayoutNode getContext() {
    return this.context;
  }

  protected final int getMaxWidth() {
    return this.maxWidth;
  }

  // Replaces k characters in the middle of the text with "...".
  private static String abbreviate(String text, int k) {
    // For "abcdefgh" and k 3, leftLen 1 keeps "abc" and "gh", giving "abc...gh"; the extra
    // character of an odd k comes from the right half.
    int len = text.length();
    int leftLen = k / 2;
    return text.substring(0, len / 2 - leftLen) + "..." + text.substring(len / 2 + (k - leftLen));
  }
}
