/*
 * Base class for ref label drawers. It holds the ref, its name and an optional style, and derives
 * label colors from that style; with no style, ownColor, accentColor and backgroundColor return
 * null, and subclass layouts then only measure. It also supplies static helpers for painting
 * pill-shaped labels. Subclasses set the highlighted flag from drawText, and collectName reads it.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common ancestor for drawers of named refs.
 */
public abstract class NamedRefDrawer extends Drawer {

  private final GraphRefLabel ref;
  private final String name;
  private final RefDecoration style;
  protected boolean highlighted;

  /**
   * The text starts 3 px into the label, and the pill ends 4 px past the fitted width: left 10
   * with width 30 gives textLeft 13 and textRight 44. The end is returned even when no colors are
   * given and nothing is painted.
   */
  public static int drawNamedLabel(int left, int cellIndex, int lanes, GC gc, String name, @Nullable Color lineColor, @Nullable Color background, Color nameColor, int availableWidth) {
    int namePadding = 1;
    int width = fitWidth(name, gc, availableWidth);
    int height = gc.getFontMetrics().getHeight();
    int textLeft = left + 2 + namePadding;
    int textRight = left + 2 + width + 2;
    if (lineColor != null && background != null) {
      int top = advance(cellIndex);
      int laneHeight = retreat(lanes);
      drawPill(left, textRight, top, laneHeight, lineColor, background, 0, 0, null, gc);
      // drawPill leaves its own colors in the GC; only the foreground is saved and restored here.
      Color oldFg = gc.getForeground();
      try {
        gc.setForeground(nameColor);
        drawTruncatedText(gc, textLeft, cellIndex, laneHeight, height, name, availableWidth);
      } finally {
        gc.setForeground(oldFg);
      }
    }
    return textRight;
  }

  /**
   * Corner arcs are 6 px, or 4 px for cells under 24 px, and the fill is 1 px taller than the
   * outline. When triangleWidth is above 0, a second rounded fill starting at triangleLeft paints
   * that section in shadowed, or in rectColor when shadowed is null. GC colors are left changed,
   * so callers must restore them.
   */
  protected static void drawPill(int left, int right, int top, int cellHeight, Color rectColor, Color background, int triangleLeft, int triangleWidth, @Nullable Color shadowed, GC gc) {
    int imageHeight = 6;
    if (cellHeight < 24) {
      imageHeight = 4;
    }
    gc.setBackground(background);
    gc.setForeground(rectColor);
    gc.fillRoundRectangle(left, top, right - left, cellHeight + 1, imageHeight, imageHeight);
    gc.drawRoundRectangle(left, top, right - left, cellHeight, imageHeight, imageHeight);
    if (triangleWidth > 0) {
      if (shadowed == null) {
        shadowed = rectColor;
      }
      gc.setBackground(shadowed);
      gc.fillRoundRectangle(triangleLeft, top, triangleWidth, cellHeight + 1, imageHeight, imageHeight);
    }
  }

  protected NamedRefDrawer(@NotNull GraphRefLabel ref, @NotNull String name, @NotNull GraphLayoutNode location, @Nullable RefDecoration refsStyle, int lane) {
    super(location, lane);
    this.ref = ref;
    this.name = name;
    this.style = refsStyle;
  }

  @Nullable
  protected final Color ownColor() {
    return colorFor(ref);
  }

  @Nullable
  protected final Color colorFor(GraphRefLabel ref) {
    return style != null ? style.refType.getLinkColor(getContext(), ref, style.highlighted) : null;
  }

  @Nullable
  protected final Color accentColor() {
    return style != null ? colorFor(ref, style.refType) : null;
  }

  /**
   * The default ignores the style and asks refType for a color for otherRef alone. accentColor
   * goes through this method, so subclasses can change it.
   */
  @Nullable
  protected Color colorFor(@NotNull GraphRefLabel otherRef, @NotNull GraphStyle refType) {
    return refType.getSpecialColor(otherRef, null);
  }

  @Nullable
  protected final Color backgroundColor() {
    return style != null ? style.refType.getTextColor() : null;
  }

  @NotNull
  public final GraphRefLabel getRef() {
    return ref;
  }

  protected final String getName() {
    return name;
  }

  @NotNull
  protected final String displayName() {
    // Non-symbolic refs are shown with a leading "~ ".
    String result = !this.ref.isSymbolic() ? "~ " + this.name : this.name;
    return result;
  }

  protected final boolean isLocalRef() {
    // True only for a BranchRow with its head flag set.
    return ref instanceof BranchRow && ((BranchRow) ref).isHeadFlag();
  }

  @Nullable
  protected final RefDecoration getStyle() {
    return style;
  }

  /**
   * Adds the name only if the ref is not already visible in the sink and the last draw reported a
   * highlight.
   */
  public final void collectName(StyledTextSink nameSet) {
    if (ref.isVisibleIn(nameSet)) {
      return;
    }
    if (highlighted) {
      nameSet.getLogger(name);
    }
  }

}
