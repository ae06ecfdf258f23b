package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Label of a ref that belongs to a known pull request: a pill holding the pull request badge,
 * then the pull request's id and title in place of the ref name.
 */
final class PullRequestDrawer extends NamedRefDrawer {

  private static final int BADGE_THICKNESS = 1;

  @NotNull
  private final PullRequestItem pullRequest;

  public PullRequestDrawer(@NotNull PullRequestItem pullRequest, @NotNull GraphRefLabel ref, @NotNull GraphLayoutNode location, @Nullable RefDecoration refsStyle, int cellHeight) {
    super(ref, "#" + pullRequest.getId() + " " + pullRequest.getTitle(), location, refsStyle, cellHeight);
    this.pullRequest = pullRequest;
  }

  @Override
  public int layout(int posX, int topY, int maxCellHeight, boolean truncated, RefDecoration refsStyle, GC gc) {
    setSize(posX, maxCellHeight);

    String displayText = getName();
    Color backgroundColor = backgroundColor();
    Color textColor = ownColor();
    // The line colour also draws the badge and the text.
    Color lineColor = resolveColor(refsStyle);
    int y = advance(topY);
    int realCellHeight = retreat(maxCellHeight);
    // The badge takes one lane as wide as the label is high.
    int badgeWidth = realCellHeight;
    int nameWidth = measureText(displayText, gc);
    int textHeight = gc.getFontMetrics().getHeight();
    int x = posX + 2;
    int textX = x + badgeWidth + 2;
    int finishX = textX + nameWidth + 2;

    // As for the other named refs, nothing is painted when a colour is missing, but the width is
    // still reported.
    if (backgroundColor != null && textColor != null && lineColor != null) {
      Color oldBackgroundColor = gc.getBackground();
      Color oldForegroundColor = gc.getForeground();
      try {
        drawPill(posX, finishX, y, realCellHeight, backgroundColor, textColor, 0, 0, null, gc);
        new BadgeRenderer(lineColor, BADGE_THICKNESS, badgeWidth, pullRequest.getDirection(), false).paint(x, y, realCellHeight, gc);
        gc.setForeground(lineColor);
        this.highlighted = drawText(gc, textX, topY, realCellHeight, textHeight, displayText);
      } finally {
        gc.setBackground(oldBackgroundColor);
        gc.setForeground(oldForegroundColor);
      }
    }
    setEnd(finishX);
    return finishX;
  }
}
