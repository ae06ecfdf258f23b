/*
 * Colors commit-graph rows and dots according to a set of anchor commits supplied by an
 * AnchorSource. On each commitChanged or refresh, rebuildAnchors reloads the anchor ids, clears
 * the connected-pair and highlighted-cell sets, and lets the subclass's collectPairs refill them
 * for the current graph. paintRow, getDotOuterSelectedColor and getHighlightColor only read those
 * sets, so their answers reflect the graph passed to the latest rebuild. Subclasses choose which
 * pairs are connected and may override pickColor to vary the color of connected items.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphColorer extends BaseGraphColorer {
  /**
   * Holds GraphNodePair entries for cell/child links whose line gets the picked color; it is
   * cleared and refilled on every rebuild.
   */
  private final Set connectedPairs = new HashSet();
  private final Set highlightedItems = new HashSet();
  /**
   * When true, paintRow stops at the first cell not paired with the edge's target, leaving the
   * supplier color and width 10 in place.
   */
  private final boolean stopOnMismatch;
  @NotNull
  private final AnchorSource anchorSource;
  private final GraphColors colors;
  private final boolean useAnchorColor;
  @NotNull
  private final Supplier  colorSupplier;
  @NotNull
  private final Supplier  fallbackColorSupplier;
  @Nullable
  private CommitGraph lastGraph;
  /**
   * Replaced rather than mutated on each rebuild, so it mirrors the anchor list from the last
   * rebuild.
   */
  private Set anchorIds;

  /**
   * Fills pairs with GraphNodePair entries and highlighted with cells; both sets arrive cleared and
   * the anchor list is read-only.
   */
  protected abstract void collectPairs(List anchors, Set pairs, Set highlighted, @NotNull CommitGraph graph);

  protected AbstractGraphColorer(boolean stopOnMismatch, @NotNull AnchorSource anchorSource, @NotNull NodeColorSource colorSet, @NotNull ThemeColorProvider colorProvider, boolean useAnchorColor, @NotNull Supplier colorSupplier, @NotNull Supplier fallbackColorSupplier) {
    super(colorSet, colorProvider);
    this.anchorIds = new HashSet();
    this.stopOnMismatch = stopOnMismatch;
    this.anchorSource = anchorSource;
    this.useAnchorColor = useAnchorColor;
    this.colorSupplier = colorSupplier;
    this.fallbackColorSupplier = fallbackColorSupplier;
    this.colors = new GraphColors(colorProvider);
  }

  @Override
  public void commitChanged(@Nullable CommitGraph graph) {
    super.commitChanged(graph);
    this.lastGraph = graph;
    this.rebuildAnchors(graph);
  }

  @Override
  public final void paintRow(GraphEdge edge, List cells, boolean isSelected, GraphCanvas canvas) {
    // Default styling is the supplier color at width 10; it is replaced below only if some cell is
    // connected to the edge target.
    canvas.setColor((Color)this.colorSupplier.get());
    canvas.setWidth(10);

    Color color = null;
    for (GraphLayoutNode node : (List<GraphLayoutNode>) cells) {
      // The size check avoids building a GraphNodePair when nothing is connected at all.
      boolean connected = this.connectedPairs.size() > 0 && this.connectedPairs.contains(new GraphNodePair(node, (GraphLayoutNode)edge.getTo()));
      if (!connected) {
        if (this.stopOnMismatch) {
          return;
        }
        continue;
      }
      // Each connected cell overwrites color, so the last connected cell in the list decides the
      // row color.
      color = this.pickColor((CommitNode)node.getValue(), this.colors);
    }

    if (color == null) {
      return;
    }
    canvas.setColor(color);
    canvas.setWidth(0);
  }

  @Override
  @NotNull
  public final Color getDotOuterSelectedColor(@NotNull GraphLayoutNode cell) {
    CommitNode commit = (CommitNode)cell.getValue();
    Color color;
    // Anchors take priority over highlighted cells, and every other cell gets the fallback
    // supplier's color.
    if(this.anchorIds.contains(commit.getId())) {
      color = this.useAnchorColor?this.colors.getAnchorColor():this.pickColor(commit, this.colors);
      return color;
    } else if(this.highlightedItems.contains(cell)) {
      color = this.pickColor(commit, this.colors);
      return color;
    } else {
      color = (Color)this.fallbackColorSupplier.get();
      return color;
    }
  }

  @Override
  @Nullable
  public Color getHighlightColor(@NotNull GraphLayoutNode cell, boolean hover) {
    CommitNode commit = (CommitNode)cell.getValue();
    Sha1Digest id = commit.getCommitId();
    // Only a commit with a non-null getCommitId() that is neither an anchor nor highlighted gets
    // the light foreground color; the rest fall through to the base implementation, which returns
    // null.
    return id != null && !this.anchorIds.contains(id)?(!this.highlightedItems.contains(cell)?this.colors.getForegroundLightColor():super.getHighlightColor(cell, hover)):super.getHighlightColor(cell, hover);
  }

  @NotNull
  protected Color pickColor(@NotNull CommitNode commit, @NotNull GraphColors colors) {
    Color connectorAvailableColor = colors.getConnectorAvailableColor();
    return connectorAvailableColor;
  }

  public void refresh() {
    // Re-reads anchors against the graph from the last commitChanged; with no graph yet, only the
    // anchor ids are reset.
    this.rebuildAnchors(this.lastGraph);
  }

  private void rebuildAnchors(@Nullable CommitGraph graph) {
    List anchors = this.anchorSource.getAnchors();
    this.anchorIds = new HashSet(anchors);
    // Clearing before the null check means a null graph leaves no connected pairs and no
    // highlighted cells.
    this.connectedPairs.clear();
    this.highlightedItems.clear();
    if(graph == null) {
      return;
    }

    // The subclass gets a read-only view of the anchors and writes straight into this instance's
    // sets.
    this.collectPairs(Collections.unmodifiableList(anchors), this.connectedPairs, this.highlightedItems, graph);
  }
}
