/*
 * Adapts the providers RowPainter passes in to the GraphModel used during row layout: ref pairs
 * serve as a node's edges, its comment as the edge label, and drawer creation goes to the factory.
 * Width equals height, and both read the assigned control, so control must be set before either is
 * asked for.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CellDrawContext implements GraphModel {
  private final RefPairProvider refLookup;
  private final CommentProvider2 commentProvider;
  private final DrawerFactory drawerFactory;
  /**
   * Assigned after construction, as RowPainter.configure does; it stays null otherwise.
   */
  Control control;

  protected CellDrawContext(RefPairProvider refLookup,
                            CommentProvider2 commentProvider,
                            @NotNull DrawerFactory drawerFactory) {
    this.refLookup = refLookup;
    this.commentProvider = commentProvider;
    this.drawerFactory = drawerFactory;
  }

  @Override
  public int getWidth() {
    return getHeight();
  }

  @Override
  public int getHeight() {
    // Takes the larger of the longest ref length scaled by the DPI factor and a quarter of the
    // control width; e.g. 20 × 2 = 40 against 400 / 4 = 100 gives 100.
    return Math.max(GraphRowList.maxRefLength * WidgetUtils.getDpiFactorOf(control), control.getSize().x / 4);
  }

  @NotNull
  public List getRefPairs(@NotNull AbstractCommitNode node) {
    List result = refLookup.createRefPairs(node);
    return result;
  }

  @Override
  public NamedRefDrawer createDrawer(@NotNull RefDiff refDiff, @NotNull GraphLayoutNode decoratedNode, @Nullable RefSpanDecoration lchars, int lineN) {
    return drawerFactory.createDrawer(refDiff, decoratedNode, lchars, lineN);
  }

  @Nullable
  public StyledTextItem getComment(@NotNull AbstractCommitNode node) {
    return commentProvider.getComment(node);
  }

  @Override
  @Nullable
  public StyledTextItem getEdgeLabel(@NotNull GraphNode3 graphNode) {
    // Casts to AbstractCommitNode, so any other GraphNode3 type fails with ClassCastException.
    return getComment((AbstractCommitNode) graphNode);
  }

  @Override
  @NotNull
  public List getEdges(@NotNull GraphNode3 graphNode) {
    return getRefPairs((AbstractCommitNode) graphNode);
  }
}
