/*
 * Chooses colors, dashing and dot weight for drawing commit graph rows from each commit's branch
 * relation, push state and bisect mark. Connector and dot colors come from a GraphColors built
 * from the same theme provider handed to the superclass. Lane and text colors are delegated to the
 * ref color source given at construction. paintRow first maps an edge to the commit whose relation
 * decides its color, using resolveCommit, then sets color and possibly dashing on the canvas.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphRowStyler extends AbstractGraphPalette {
  /**
   * Only lane and text colors go through this source; every relation-based color comes from the
   * colors field.
   */
  private final NodeColorSource colorScheme;
  private final GraphColors colors;

  public GraphRowStyler(@NotNull RefColorScheme refColors, @NotNull ThemeColorProvider provider) {
    super(provider);
    this.colorScheme = refColors;
    colors = new GraphColors(provider);
  }

  @Override
  public void paintRow(GraphEdge edge, List list, boolean selected, GraphCanvas canvas) {
    // The color follows the commit that resolveCommit picks, which can be the parent edge's source
    // rather than this edge's own source.
    GraphCommit commit = resolveCommit(edge);
    BranchRelation relation = commit.getRelation();
    Color color;
    if (relation == BranchRelation.AHEAD) {
      // An ahead commit whose push state is still unknown gets the common color, not the ahead
      // color.
      if (commit.getPushState() != PushState.unknown) {
        color = colors.getAheadConnectorColor();
      } else {
        color = colors.getCommonConnectorColor();
      }
    } else if (relation != BranchRelation.BEHIND && relation != BranchRelation.INCOMING) {
      if (relation == BranchRelation.AUXILIARY) {
        color = colors.getAuxiliaryConnectorColor();
      } else {
        //noinspection ConstantValue
        Assertions.assertTrue(relation == BranchRelation.COMMON);
        color = colors.getCommonConnectorColor();
      }
    } else {
      color = colors.getBehindConnectorColor();
    }
    canvas.setColor(color);
    GraphCommit fromCommit = (GraphCommit) edge.getFromValue();
    GraphCommit toCommit = (GraphCommit) edge.getToValue();
    // The edge is dashed when its source is a merge, or when the source has a link to the target
    // commit whose second flag is false. The loop stops at the first such link.
    if (fromCommit.isMerge()) {
      canvas.setDashed(true);
    }
    for (Pair pair : fromCommit.getLinks()) {
      if (pair.first == toCommit && !(Boolean) pair.second) {
        canvas.setDashed(true);
        break;
      }
    }
  }

  @Override
  @NotNull
  public Color getDotOuterSelectedColor(@NotNull GraphLayoutNode node) {
    GraphCommit commit = (GraphCommit) node.getValue();
    Mark mark = commit.getMark();
    // Bisect marks win over branch relation. Unlike paintRow, AHEAD maps to the ahead color
    // whatever the push state is.
    if (mark == Mark.good) {
      Color color = colors.getBisectGoodColor();
      return color;
    } else if (mark == Mark.bad) {
      Color color = colors.getBisectBadColor();
      return color;
    } else {
      BranchRelation relation = commit.getRelation();
      Color color;
      if (relation == BranchRelation.AHEAD) {
        color = colors.getAheadConnectorColor();
        return color;
      } else if (relation != BranchRelation.INCOMING && relation != BranchRelation.BEHIND) {
        if (relation == BranchRelation.AUXILIARY) {
          color = colors.getAuxiliaryConnectorColor();
          return color;
        } else {
          Assertions.assertTrue(relation == BranchRelation.COMMON);
          color = colors.getCommonConnectorColor();
          return color;
        }
      } else {
        color = colors.getBehindConnectorColor();
        return color;
      }
    }
  }

  @Override
  @NotNull
  public FontStyle getNodeShape(@NotNull GraphLayoutNode node) {
    GraphCommit commit = (GraphCommit) node.getValue();
    BranchRelation relation = commit.getRelation();
    PushState pushState = commit.getPushState();
    // A node is bold only when it is both AHEAD and pushable. An ahead commit in any other push
    // state is drawn normal.
    if (relation == BranchRelation.AHEAD && pushState == PushState.pushable) {
      FontStyle bold = FontStyle.bold;
      return bold;
    } else {
      FontStyle normal = FontStyle.normal;
      return normal;
    }
  }

  @Override
  @NotNull
  public Color getLaneColor(@NotNull GraphRefLabel refName) {
    Color color = colorScheme.getColorFor(refName);
    return color;
  }

  @Override
  @NotNull
  public Color getTextColor() {
    Color color = colorScheme.getDefaultColor();
    return color;
  }

  @Override
  @Nullable
  public Color getHighlightColor(@NotNull GraphLayoutNode node, boolean selected) {
    // No node gets a highlight color, whatever its selection state.
    return null;
  }

  /**
   * When the edge has a parent and the parent's target ends on a row other than lane plus one, the
   * parent's source commit decides the color. Otherwise the edge's own source does. For example,
   * with lane 4, a parent ending at row 5 gives the edge's source, and one ending at row 7 gives
   * the parent's source.
   */
  @NotNull
  private GraphCommit resolveCommit(GraphEdge edge) {
    GraphEdge parent = edge.getParent();
    if (parent != null) {
      // When a parent exists, the lane is required to be non-null.
      Integer index = Assertions.requireNotNull(edge.getLane());
      if (parent.getTo().getEndRow() != index + 1) {
        GraphCommit commit = (GraphCommit) parent.getFrom().getValue();
        return commit;
      }
    }

    GraphCommit commit = (GraphCommit) edge.getFrom().getValue();
    return commit;
  }

}
