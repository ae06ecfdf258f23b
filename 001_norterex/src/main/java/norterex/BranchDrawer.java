/*
 * Draws one branch label in a graph row and returns its width: an optional dot at the left, a pill
 * holding either ahead/behind count text or a sign icon, an optional image, the bold ref name and
 * a worktree label. drawLabel first measures every part and works out x positions from left to
 * right. It paints only when the border, background and foreground colors are all given, but
 * returns the width either way, so callers can lay out without painting. GC colors are saved
 * before painting and restored afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchDrawer extends RefLabel {
  private final boolean showBadge;
  private final Integer isAhead;
  private final Integer isBehind;
  private final boolean showCounts;

  /**
   * The dot radius is a quarter of the row height, truncated, or 0 when the badge is off; for
   * example, height 17 gives 4.
   */
  public static int quarterOf(int height, boolean showBadge) {
    return !showBadge ? 0 : (int)((double)height / (double)4.0F);
  }

  /**
   * Room kept left of the pill for a dot of this radius: the smaller of 5r/3 and 2r-2 in integer
   * arithmetic. For r=4 both give 6, r=3 gives min(5, 4) = 4, and r=1 gives 0.
   */
  public static int maxRadius(int radius) {
    if (radius == 0) {
      return 0;
    } else {
      int radius1 = radius * 5 / 3;
      int radius2 = 2 * radius - 2;
      return Math.min(radius1, radius2);
    }
  }

  /**
   * Does nothing for radius 0. The circle's left edge sits maxRadius left of x, it is centred
   * vertically in the band starting at threeQuarterStart, and its outline and fill share one
   * color.
   */
  public static void drawDot(int radius, int x, int threeQuarterStart, int height, Color color, GC gc) {
    if (radius != 0) {
      gc.setForeground(color);
      gc.setBackground(color);
      int maxRadius = maxRadius(radius);
      int threeQuarter = threeQuarterStart + height / 2;
      gc.drawOval(x - maxRadius, threeQuarter - radius, 2 * radius, 2 * radius);
      gc.fillOval(x - maxRadius, threeQuarter - radius, 2 * radius, 2 * radius);
    }
  }

  public BranchDrawer(@NotNull GraphRefLabel pathPainter, @NotNull String ref, boolean showBadge, @Nullable Integer isAhead, @Nullable Integer isBehind, @NotNull GraphLayoutNode context, @Nullable RefDecoration selection, int maxWidth, boolean showCounts) {
    super(pathPainter, ref, context, selection, maxWidth);
    this.showBadge = showBadge;
    this.isAhead = isAhead;
    this.isBehind = isBehind;
    this.showCounts = showCounts;
  }

  @Override
  protected int drawLabel(int x, int y, int height, @NotNull RefDecoration selection, GC gc, String ref, @Nullable Color border, @Nullable Color bg, @Nullable Color triangle, Color fg, Font font, Font boldFont) {
    gc.setFont(boldFont);
    int refWidth = this.measureText(ref, gc);
    int boldHeight = gc.getFontMetrics().getHeight();
    gc.setFont(font);
    int groupHeight = gc.getFontMetrics().getHeight();
    // num is the width of the content centred in the pill: the count text width (capped at
    // maxWidth) in count mode, indentFor(lane) in badge mode, otherwise 0.
    int num = 0;
    String text = "";
    if (this.showCounts) {
      if (this.isAhead != null || this.isBehind != null) {
        if (this.isAhead != null) {
          text = CountFormatter.formatPositive(this.isAhead);
        }

        if (this.isBehind != null) {
          text = text + CountFormatter.formatNegative(this.isBehind);
        }

        num = this.measureText(text, gc);
      }
    } else if (this.showBadge) {
      num = indentFor(selection.lane);
    }

    int y1 = advance(y);
    int height1 = retreat(height);
    // The pill is at least two thirds of the trimmed row height, or the content plus 2 pixels on
    // each side; with height1 17 and num 15 this is max(11, 19) = 19.
    int rectWidth = Math.max(height1 * 2 / 3, 2 + num + 2);
    int arrowWidth = quarterOf(height1, this.showBadge);
    // Shifting by maxRadius puts the dot, which is drawn maxRadius left of x2, back at the
    // original x.
    int x2 = x + maxRadius(arrowWidth);
    PaintableImage image = this.showTriangle() ? selection.first : null;
    WorktreeLabel worktreeLabel = WorktreeLabel.create(y, height1, this.getRef(), gc, selection.refType);
    int imageX = x2 + rectWidth + 2;
    int refX = imageX + (image != null ? image.getWidth() + 4 : 0);
    int rectEnd = refX + refWidth + 2;
    int width = rectEnd + worktreeLabel.getWidth();
    if (border != null && bg != null && fg != null) {
      Color oldBg = gc.getBackground();
      Color oldFg = gc.getForeground();

      try {
        drawPill(x2, width, y1, height1, border, bg, x2, rectWidth, triangle, gc);
        if (arrowWidth > 0) {
          drawDot(arrowWidth, x2, y1, height1, triangle != null ? triangle : border, gc);
          // drawDot left the background set to the dot color, so this fills the pill's left half
          // in that color and joins the dot to the pill.
          gc.fillRectangle(x2, y1, rectWidth / 2, height1 + 1);
        }

        if (this.showCounts) {
          if (text.length() > 0) {
            gc.setForeground(selection.refType.getAheadBehindColor());
            // The count text is centred horizontally in the pill.
            this.drawText(gc, x2 + (rectWidth - num) / 2, y, height1, groupHeight, text);
          }
        } else if (this.showBadge) {
          drawOptionalSign(x2 + (rectWidth - num) / 2, y + 1, num, height1, selection.lane, selection.refType.getAheadBehindColor(), this.isAhead, this.isBehind, gc);
        }

        gc.setForeground(fg);
        if (image != null) {
          image.paint(imageX, y, height1, gc);
        }

        gc.setFont(boldFont);
        // Only this call updates highlighted, so it keeps its old value when nothing is drawn.
        this.highlighted = this.drawText(gc, refX, y, height1, boldHeight, ref);
        worktreeLabel.draw(width);
      } finally {
        gc.setBackground(oldBg);
        gc.setForeground(oldFg);
      }
    }

    return width;
  }
}
