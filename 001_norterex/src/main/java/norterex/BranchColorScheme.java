/*
 * Colors the commit graph by branch. It keeps a BranchColorAssigner that rebuilds lane colors
 * whenever commitChanged reports a graph, and it answers painting callbacks from those colors.
 * paintRow picks a connector's color from the edges in its row, dot colors come from the commit's
 * lane, and ref label colors come from each ref's base color. Commits and edges without a color
 * fall back to the connector "other" color.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchColorScheme extends BaseGraphColorer {

  private final GraphColorScheme colorSet;
  private final BranchColorAssigner colorAssigner;

  public BranchColorScheme(@NotNull NodeColorSource nodeColorer, @NotNull ThemeColorProvider colorProvider) {
    this(nodeColorer, colorProvider, (BiFunction<CommitRef3, ConnectorColors, Color>) (ref, colors) -> BranchColorAssigner.hashColor(ref, colors));
  }

  public BranchColorScheme(@NotNull NodeColorSource nodeColorer, @NotNull ThemeColorProvider colorProvider, @NotNull BiFunction assigner) {
    super(nodeColorer, colorProvider);
    this.colorSet = new GraphColorScheme(colorProvider);
    // Passing false leaves the head-line preference as the only thing that makes lanes avoid the
    // head color.
    this.colorAssigner = new BranchColorAssigner(colorProvider, assigner, false);
  }

  @Override
  public void commitChanged(@Nullable CommitGraph currentCommit) {
    // The superclass runs first and then colors are rebuilt, so later paint calls see the new
    // graph's colors.
    super.commitChanged(currentCommit);
    this.colorAssigner.assignColors(currentCommit);
  }

  @Override
  public void paintRow(GraphEdge connector, List nodesInRow, boolean onPath, GraphCanvas upper) {
    LaneColor edgeColor = findEdgeLaneColor(connector, nodesInRow);
    if (edgeColor == null) {
      upper.setColor(this.colorSet.getConnectorOtherColor());
      upper.setAlpha(9999);
    } else {
      // Uses the lane's drawing color, which may be the head color, rather than its base color.
      Color baseColor = edgeColor.color;
      upper.setColor(baseColor != null ? baseColor : this.colorSet.getConnectorOtherColor());
      CommitNode childCommit = (CommitNode)connector.getFrom().getValue();
      Assertions.assertTrue(childCommit.getChildren().size() > 0);
      // The lane's order value is passed straight through as the alpha.
      upper.setAlpha(edgeColor.getOrder());
    }
  }

  @Override
  @NotNull
  public Color getDotOuterSelectedColor(@NotNull GraphLayoutNode node) {
    LaneColor laneColor = colorAssigner.getAssignment((CommitNode)node.getValue());
    Color baseColor = NullableValue.map(laneColor, (Function<LaneColor, Color>) assigned -> assigned.color);
    Color color = baseColor != null ? baseColor : colorSet.getConnectorOtherColor();
    return color;
  }

  @Override
  @Nullable
  public Color getSpecialColor(@NotNull GraphRefLabel ref1, @Nullable GraphRefLabel ref2) {
    return colorAssigner.colorForLine(ref1, ref2);
  }

  @Nullable
  public Color colorForRef(@NotNull CommitRef3 ref) {
    return this.colorAssigner.colorForRef(ref);
  }

  /**
   * Picks the lane color with the lowest order among the edges of this row that lead to the same end node
   * as the given connector.
   */
  @Nullable
  private static LaneColor findEdgeLaneColor(GraphEdge connector, List nodesInRow) {
    LayoutInfo endNode = connector.getTo();
    // Starts from the connector's own label and replaces it only on a strictly lower order, so a
    // tie keeps the connector's color; own 22 against another edge's 20 gives 20.
    LaneColor bestColor = (LaneColor)connector.getLabel().getOwnValue();
    Iterator nodeIter = nodesInRow.iterator();

    while(true) {
      while(nodeIter.hasNext()) {
        GraphLayoutNode node = (GraphLayoutNode)nodeIter.next();
        // The connector's own start node is skipped, and other edges count only when their parent
        // is this connector.
        if (node != connector.getFrom()) {
          Set edges = node.getActiveView();
          Iterator edgeIter = edges.iterator();

          while(edgeIter.hasNext()) {
            GraphEdge edge = (GraphEdge)edgeIter.next();
            if (edge.getFrom() == node && edge.getTo() == endNode && edge.getParent() == connector) {
              LaneColor edgeColor = (LaneColor) edge.getLabel().getOwnValue();
              if (edgeColor != null && (bestColor == null || edgeColor.getOrder() < bestColor.getOrder())) {
                bestColor = edgeColor;
              }
            }
          }
        }
      }

      return bestColor;
    }
  }
}
