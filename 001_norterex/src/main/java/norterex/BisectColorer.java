/*
 * Overrides colors while the repository is bisecting and otherwise defers to the wrapped listener
 * through DelegatingRefColors. commitChanged sets the bisecting flag from the graph, and paint and
 * getNodeColor consult it: a node takes the good or bad bisect color from its mark, and an edge
 * takes it when its target and at least one row cell share that mark. Anything else gets the
 * other-connector color.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectColorer extends DelegatingRefColors {
  private final GraphColors colors;
  private boolean bisecting;

  public BisectColorer(CommitSelectionListener commitSelectionListener, ThemeColorProvider colorProvider) {
    super(commitSelectionListener);
    this.colors = new GraphColors(colorProvider);
  }

  @Override
  public void commitChanged(@Nullable CommitGraph commitTree) {
    super.commitChanged(commitTree);
    // A null graph clears the flag, so later paints use the delegate's colors.
    this.bisecting = commitTree != null && commitTree.getTextMeasurer() == RepositoryState.BISECTING;
  }

  @Override
  public void paint(GraphEdge edge, List cells, boolean isSelected, boolean isHorizontal, GraphCanvas canvas) {
    // The delegate paints first, so while bisecting only its color is replaced.
    super.paint(edge, cells, isSelected, isHorizontal, canvas);
    if(this.bisecting) {
      Color color;
      // Example: a bad-marked target with a bad cell in the row gives the bad color; a bad target
      // with no bad cell falls to the other color.
      if(hasStatus(edge, Mark.good, cells)) {
        color = this.colors.getBisectGoodColor();
      } else if(hasStatus(edge, Mark.bad, cells)) {
        color = this.colors.getBisectBadColor();
      } else {
        color = this.colors.getConnectorOtherColor();
      }

      canvas.setColor(color);
    }
  }

  @Override
  @NotNull
  public Color getNodeColor(@NotNull GraphLayoutNode cell, boolean strongHeadLine, boolean useHeadColor) {
    if(this.bisecting) {
      Mark mark = ((CommitNode)cell.getValue()).getAttachment();
      if(mark == Mark.good) {
        Color color = this.colors.getBisectGoodColor();
        return color;
      } else if(mark == Mark.bad) {
        Color color = this.colors.getBisectBadColor();
        return color;
      } else {
        Color color = this.colors.getConnectorOtherColor();
        return color;
      }
    } else {
      Color color = super.getNodeColor(cell, strongHeadLine, useHeadColor);
      return color;
    }
  }

  @Override
  @Nullable
  public Color getHighlightColor(@NotNull GraphLayoutNode cell, boolean isSelected) {
    return super.getHighlightColor(cell, isSelected);
  }

  /**
   * True only when the edge's target commit carries mark and at least one cell in the list does
   * too; an empty list gives false.
   */
  private static boolean hasStatus(GraphEdge edge, Mark mark, List cells) {
    CommitNode value = (CommitNode)edge.getToValue();
    if(value.getAttachment() != mark) {
      return false;
    } else {
      boolean found = false;

      for (GraphLayoutNode cell : (List<GraphLayoutNode>) cells) {
        CommitNode commitNode = (CommitNode)cell.getValue();
        if(commitNode.getAttachment() == mark) {
          found = true;
          break;
        }
      }

      return found;
    }
  }
}
