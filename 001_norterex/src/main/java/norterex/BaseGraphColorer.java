/*
 * Supplies default graph styling: lane and text colors come from a NodeColorSource, and a node's
 * font style from its push kind and tagging. Whether the HEAD line is drawn strong is sampled from
 * HeadLineStyler only when commitChanged runs, so getNodeShape uses the value from the last graph
 * change. Special and highlight colors default to null for subclasses to override.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BaseGraphColorer extends AbstractGraphPalette implements CommitSelectionListener {
  private final NodeColorSource colorSet;
  private final HeadLineStyler headLineSettings;
  private boolean strongHeadLine;

  protected BaseGraphColorer(@NotNull NodeColorSource colorSet, @NotNull ThemeColorProvider colorProvider) {
    super(colorProvider);
    this.colorSet = colorSet;
    this.headLineSettings = new HeadLineStyler(colorProvider);
  }

  @Override
  public void commitChanged(@Nullable CommitGraph graph) {
    this.strongHeadLine = this.headLineSettings.isStrongHeadLine();
  }

  @Override
  @NotNull
  public FontStyle getNodeShape(@NotNull GraphLayoutNode cell) {
    CommitNode commit = (CommitNode) cell.getValue();
    ModifyBlocker probe = commit.getTagging();
    boolean pushable = commit.getKind() == PushState.pushable;
    // A null tagging or NOT_MAIN_LINE counts as not blocked.
    boolean probeBlocked = probe != null && probe != ModifyBlocker.NOT_MAIN_LINE;
    FontStyle style;
    if (pushable && probeBlocked) {
      // Example: a pushable commit with tagging set to anything but NOT_MAIN_LINE is bigBold with
      // a strong head line and bold without one.
      style = this.strongHeadLine ? FontStyle.bigBold : FontStyle.bold;
      return style;
    } else if (pushable) {
      style = FontStyle.bold;
      return style;
    } else if (probeBlocked) {
      style = this.strongHeadLine ? FontStyle.big : FontStyle.normal;
      return style;
    } else {
      style = FontStyle.normal;
      return style;
    }
  }

  @Override
  @NotNull
  public Color getLaneColor(@NotNull GraphRefLabel ref) {
    Color color = this.colorSet.getColorFor(ref);
    return color;
  }

  @Override
  @Nullable
  public Color getSpecialColor(@NotNull GraphRefLabel ref, @Nullable GraphRefLabel otherRef) {
    return null;
  }

  @Override
  @NotNull
  public Color getTextColor() {
    Color color = this.colorSet.getDefaultColor();
    return color;
  }

  @Override
  @Nullable
  public Color getHighlightColor(@NotNull GraphLayoutNode cell, boolean hover) {
    return null;
  }
}
