/*
 * Highlights commits that are not reachable from HEAD and colors them through a
 * BranchColorAssigner. It passes an anchor source that always returns an empty list, so anchorIds
 * stays empty and only collectPairs decides what is highlighted. On each commitChanged the base
 * rebuild runs first, then the assigner recomputes colors for the same graph. One supplier serves
 * as both default and fallback color.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomGraphColorer extends AbstractGraphColorer {
  private final BranchColorAssigner assigner;

  public CustomGraphColorer(@NotNull GraphRefColors colorSet, @NotNull ThemeColorProvider colorProvider, boolean useAnchorColor, Supplier  colorSupplier, @NotNull BiFunction  paletteScheme) {
    super(false, () -> {
      return Collections.emptyList();
    }, colorSet, colorProvider, useAnchorColor, colorSupplier, colorSupplier);
    this.assigner = new BranchColorAssigner(colorProvider, paletteScheme, true);
  }

  @Override
  @NotNull
  protected Color pickColor(@NotNull CommitNode commit, @NotNull GraphColors colors) {
    LaneColor assignment = this.assigner.getAssignment(commit);
    // A non-null assignment whose enabled flag is false supplies its own color when set; every
    // other case uses the connector-available color.
    if (assignment != null && !assignment.enabled) {
      Color connectorAvailableColor = assignment.color != null ? assignment.color : colors.getConnectorAvailableColor();
      return connectorAvailableColor;
    } else {
      Color connectorAvailableColor = colors.getConnectorAvailableColor();
      return connectorAvailableColor;
    }
  }

  @Override
  protected void collectPairs(List anchors, Set pairs, Set highlighted, @NotNull CommitGraph graph) {
    // With no HEAD commit id nothing is collected, leaving both sets empty.
    Sha1Digest headId = graph.getHead().getCommitId();
    if (headId == null) {
      return;
    }

    ReachableCommits reachable = ReachableCommits.collectReachable(Collections.singleton(headId), graph, false);
    Set headIds = new HashSet(Collections.singleton(headId));

    for (CommitNode commitNode : (List<CommitNode>) graph.getNodes()) {
      GraphLayoutNode cell = commitNode.getLayoutInfo();
      // Commits reachable from HEAD are skipped, so only the rest are highlighted.
      if (reachable.contains(commitNode)) {
        continue;
      }

      highlighted.add(cell);

      for (GraphLayoutNode child : cell.getChildren()) {
        CommitNode childCommit = (CommitNode) child.getValue();
        // A link from an unreachable commit to a reachable child is dropped unless the child's id
        // is in headIds, which holds only the HEAD id.
        if (reachable.contains(childCommit) && !headIds.contains(childCommit.getId())) {
          continue;
        }

        pairs.add(new GraphNodePair(cell, child));
      }
    }
  }

  @Override
  public void commitChanged(@Nullable CommitGraph graph) {
    super.commitChanged(graph);
    this.assigner.assignColors(graph);
  }

  @Override
  @Nullable
  public Color getSpecialColor(@NotNull GraphRefLabel ref, @Nullable GraphRefLabel otherRef) {
    // Line colors come from the assigner instead of the base's null.
    return this.assigner.colorForLine(ref, otherRef);
  }
}
