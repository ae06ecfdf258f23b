/*
 * Highlights commits reachable from the anchors and colors links between reachable commits. Both
 * the default and fallback suppliers give the connector-unavailable color, building a new
 * GraphColors on each call.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReachabilityGraphColorer extends AbstractGraphColorer {
  public ReachabilityGraphColorer(@NotNull AnchorSource anchorSource, @NotNull GraphRefColors colorSet, @NotNull ThemeColorProvider colorProvider, boolean useAnchorColor) {
    super(false, anchorSource, colorSet, colorProvider, useAnchorColor, () -> (new GraphColors(colorProvider)).getConnectorUnavailableColor(), () -> (new GraphColors(colorProvider)).getConnectorUnavailableColor());
  }

  @Override
  protected void collectPairs(List anchors, Set pairs, Set highlighted, @NotNull CommitGraph graph) {
    ReachableCommits reachable = ReachableCommits.collectReachable(new HashSet(anchors), graph, true);

    for (CommitNode node : (List<CommitNode>) graph.getNodes()) {
      // commits without an id are always taken into account
      if (node.getId() != null && !reachable.contains(node)) {
        continue;
      }
      highlighted.add(node.getLayoutInfo());

      // A pair is added only when the child is reachable too, so a link leaving the reachable set
      // keeps the default color.
      for (GraphLayoutNode cell : node.getLayoutInfo().getChildren()) {
        CommitNode other = (CommitNode) cell.getValue();
        if (reachable.contains(other)) {
          pairs.add(new GraphNodePair(node.getLayoutInfo(), cell));
        }
      }
    }
  }
}
