/*
 * Draws a compound label, from left to right: the second ref's name in a pill, a middle section
 * holding an equals sign in compact mode or a sign icon otherwise, an optional triangle, the main
 * ref's text, and a worktree label. drawLabel first computes every x position from measured
 * widths. It paints only when the four colors resolve, saving and restoring the GC colors around
 * painting, and returns the right edge either way.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Label drawing a ref together with a second, related ref.
 */
final class PairedRefDrawer extends RefLabel {

  private final String secondName;
  private final GraphRefLabel secondRef;
  private final boolean compact;

  public PairedRefDrawer(@NotNull GraphRefLabel mainRef,
                  @NotNull String mainName,
                  @NotNull String secondName,
                  @NotNull GraphRefLabel secondRef,
                  @NotNull GraphLayoutNode location,
                  @Nullable RefDecoration refsStyle,
                  int cellHeight,
                  boolean compact) {
    super(mainRef, mainName, location, refsStyle, cellHeight);
    this.secondName = secondName;
    this.secondRef = secondRef;
    this.compact = compact;
  }

  @Override
  protected int drawLabel(int leftX, int topY, int cellHeight, @NotNull RefDecoration refsStyle, GC gc, String displayText, @Nullable Color mainColor, @Nullable Color backgroundColor, @Nullable Color outlineColor, Color textColor, Font refNameFont, Font commentFont) {
    // This is the second ref's color, used as the fill of the left pill.
    Color secondColor = colorFor(secondRef);

    // The main text is measured in the comment font and the second name in the ref-name font, and
    // each is later drawn in that same font.
    gc.setFont(commentFont);
    int refNameWidth = measureText(displayText, gc);
    int commentHeight = gc.getFontMetrics().getHeight();
    gc.setFont(refNameFont);
    int secondNameWidth = measureText(secondName, gc);
    int refNameHeight = gc.getFontMetrics().getHeight();

    String equalSign = "=";
    // In compact mode the middle holds the measured "="; otherwise it holds an icon whose width
    // comes from indentFor for the style's lane.
    int aheadBehindWidth = this.compact ? measureText(equalSign, gc) : indentFor(refsStyle.lane);
    int minWidth = aheadBehindWidth + 2 + 2;

    int x = leftX;
    int y = advance(topY);
    int realCellHeight = retreat(cellHeight);
    int xBackground = x;
    int x2 = x + 2;
    int x3 = x2 + secondNameWidth + 2;
    // The middle section is at least two thirds of the cell, and at least the sign width plus 4
    // px: for example, cell 18 with sign width 6 gives max(12, 10) = 12.
    int secondNameWidth2 = Math.max(realCellHeight * 2 / 3, minWidth);
    PaintableImage triangle = showTriangle() ? refsStyle.first : null;
    WorktreeLabel wtLabel = WorktreeLabel.create(topY, realCellHeight, getRef(), gc, refsStyle.refType);
    int x4 = (x3 + secondNameWidth2) + 2;
    int x5 = x4 + (triangle != null ? triangle.getWidth() + 4 : 0);
    int xTextFinish = x5 + refNameWidth + 2;
    int textFinish = xTextFinish + wtLabel.getWidth();

    if (mainColor != null && backgroundColor != null && textColor != null && secondColor != null) {
      Color oldBackgroundColor = gc.getBackground();
      Color oldForegroundColor = gc.getForeground();
      try {
        // The left pill, filled with the second ref's color, ends after the middle section. The
        // right pill is drawn after it, starting at x3, so its left part covers that end, and its
        // middle section is filled with outlineColor, or with mainColor when outlineColor is null.
        drawPill(xBackground, x3 + secondNameWidth2, y, realCellHeight, mainColor, secondColor, x3, secondNameWidth2, null, gc);
        drawPill(x3, textFinish, y, realCellHeight, mainColor, backgroundColor, x3, secondNameWidth2, outlineColor, gc);
        if (this.compact) {
          gc.setForeground(refsStyle.refType.getAheadBehindColor());
          drawText(gc, x3 + ((secondNameWidth2 - aheadBehindWidth) / 2), topY, realCellHeight, refNameHeight, equalSign);
        } else {
          int middleX = x3 + ((secondNameWidth2 - aheadBehindWidth) / 2);
          drawSignIcon(middleX, topY + 1, aheadBehindWidth, realCellHeight, refsStyle.lane, refsStyle.refType.getAheadBehindColor(), false, false, gc);
        }
        gc.setForeground(textColor);
        if (triangle != null) {
          triangle.paint(x4, topY, realCellHeight, gc);
        }
        this.highlighted = drawText(gc, x2, topY, realCellHeight, refNameHeight, secondName);
        gc.setFont(commentFont);
        // highlighted is set when either text reports a highlight.
        this.highlighted |= drawText(gc, x5, topY, realCellHeight, commentHeight, displayText);
        wtLabel.draw(textFinish);
      } finally {
        gc.setBackground(oldBackgroundColor);
        gc.setForeground(oldForegroundColor);
      }
    }
    return textFinish;
  }

  @Override
  @Nullable
  protected Color colorFor(@NotNull GraphRefLabel otherRef, @NotNull GraphStyle refType) {
    // Ignores otherRef and picks the color from the pair of main ref and second ref.
    return refType.getSpecialColor(getRef(), secondRef);
  }

  /**
   * Builds a BranchDrawer for the main ref with the same context, style, max width and compact
   * flag, and copies this drawer's size and end into it.
   */
  public BranchDrawer toBranchDrawer() {
    BranchDrawer result = new BranchDrawer(
            getRef(),
            getName(),
            true,
            null,
            null,
            getContext(),
            getStyle(),
            getMaxWidth(),
            compact
    );
    result.setSize(getWidth(), getHeight());
    result.setEnd(getEnd());
    return result;
  }
}
