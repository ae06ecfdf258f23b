/*
 * Wraps another CommitSelectionListener and recolors the commit graph's connectors and nodes from
 * the subclass's highlighted and selected predicates. Every other color, shape and text query is
 * passed straight to the wrapped listener. A commit change reaches the wrapped listener first.
 * Only then, and only for a non-null graph, is the subclass hook called to recompute its
 * selection, so later paint and getNodeColor calls see the new state. Connector colors come from a
 * GraphColorScheme plus one theme key, all read once at construction.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphColorScheme implements CommitSelectionListener {

  /**
   * Receives every commit change and answers the queries that this class does not answer itself.
   */
  private final CommitSelectionListener delegate;
  /**
   * Supplies the available and unavailable connector colors, which edges and nodes share.
   */
  private final GraphColorScheme       rowColors;
  /**
   * Used for edges and nodes in a selected row that are neither highlighted nor selected.
   */
  private final Color                   selectedColor;

  /**
   * An edge or node that is highlighted or selected is drawn in the available connector color, so
   * here both predicates lead to the same color.
   */
  protected abstract boolean isHighlightedEdge( GraphLayoutNode from,  GraphLayoutNode to);
  protected abstract boolean isSelectedEdge( GraphLayoutNode from,  GraphLayoutNode to);
  protected abstract boolean isHighlightedNode(GraphLayoutNode branchNode);
  protected abstract boolean isSelectedNode(GraphLayoutNode branchNode);

  /**
   * Called after the delegate has seen the change, and never with a null graph.
   */
  protected abstract void onSelectionChanged(final @NotNull CommitGraph graph);

  protected AbstractGraphColorScheme(final @NotNull CommitSelectionListener delegate, final @NotNull ThemeColorProvider colors) {
    this.delegate = delegate;
    rowColors = new GraphColorScheme(colors);
    selectedColor = colors.getColor("graph.connectorSelected");
  }

  @Override
  public void commitChanged( final @Nullable CommitGraph graph) {
    // The delegate is told first, even about a null graph, before the subclass updates its own
    // state.
    delegate.commitChanged(graph);

    if (graph != null) {
      onSelectionChanged(graph);
    }
  }

  @Override
  public void paint( final GraphEdge edge,  final List paintedEdges, final boolean rowSelected,
                             final boolean rowActive,  final GraphCanvas canvas) {
    // Priority runs inactive row, then highlighted edge, then selected edge, then the row
    // fallback. Example: an active row with a plain edge and rowSelected true gets selectedColor,
    // and with rowSelected false it gets the unavailable color.
    if (!rowActive) {
      canvas.setColor(rowColors.getConnectorUnavailableColor());
    } else if (isHighlightedEdge(( GraphLayoutNode)edge.getFrom(), ( GraphLayoutNode)edge.getTo())) {
      canvas.setColor(rowColors.getConnectorAvailableColor());
    } else if (isSelectedEdge(( GraphLayoutNode)edge.getFrom(), ( GraphLayoutNode)edge.getTo())) {
      canvas.setColor(rowColors.getConnectorAvailableColor());
    } else {
      canvas.setColor(rowSelected ? selectedColor : rowColors.getConnectorUnavailableColor());
    }
  }

  @Override
  @NotNull
  public Color getLinkColor( final @NotNull GraphLayoutNode node,  final @NotNull GraphRefLabel ref, final boolean use) {
    // The assert enforces the non-null contract only when assertions are enabled; otherwise a null
    // from the delegate is returned as is.
    final Color delegateColors = delegate.getLinkColor(node, ref, use);
    assert delegateColors != null;
    return delegateColors;
  }

  @Override
  @Nullable
  public Color getSpecialColor( final @NotNull GraphRefLabel ref,  final @Nullable GraphRefLabel ref2) {
    return delegate.getSpecialColor(ref, ref2);
  }

  @Override
  @NotNull
  public Color getTextColor() {
    final Color delegateTextColor = delegate.getTextColor();
    assert delegateTextColor != null;
    return delegateTextColor;
  }

  @Override
  @NotNull
  public final Color getBorderColor( final @NotNull GraphLayoutNode node, final boolean ref) {
    final Color selectionColor = delegate.getBorderColor(node, ref);
    assert selectionColor != null;
    return selectionColor;
  }

  @Override
  @NotNull
  public final Color getNodeColor( final @NotNull GraphLayoutNode node, final boolean rowSelected, final boolean rowActive) {
    // Same priority as paint: inactive row, highlighted node, selected node, then the
    // row-selection fallback.
    if (!rowActive) {
      final Color color = rowColors.getConnectorUnavailableColor();
      assert color != null;
      return color;
    } else if (isHighlightedNode(node)) {
      final Color connectorAvailableColor = rowColors.getConnectorAvailableColor();
      assert connectorAvailableColor != null;
      return connectorAvailableColor;
    } else if (isSelectedNode(node)) {
      final Color color = rowColors.getConnectorAvailableColor();
      assert color != null;
      return color;
    } else {
      final Color color = rowSelected ? selectedColor : rowColors.getConnectorUnavailableColor();
      assert color != null;
      return color;
    }
  }

  @Override
  @NotNull
  public FontStyle getNodeShape( final @NotNull GraphLayoutNode node) {
    final FontStyle delegateShape = delegate.getNodeShape(node);
    assert delegateShape != null;
    return delegateShape;
  }

  @Override
  @NotNull
  public Color getTruncatedBackgroundColor() {
    final Color truncatedBackgroundColor = delegate.getTruncatedBackgroundColor();
    assert truncatedBackgroundColor != null;
    return truncatedBackgroundColor;
  }

  @Override
  @Nullable
  public Color getHighlightColor( final @NotNull GraphLayoutNode node, final boolean paint) {
    // Never supplies a highlight color, whatever the node or flag, and never asks the delegate.
    return null;
  }

  @Override
  @NotNull
  public Color getAheadBehindColor() {
    final Color delegateColor = delegate.getAheadBehindColor();
    assert delegateColor != null;
    return delegateColor;
  }

  @Override
  @NotNull
  public Color getSignedColor() {
    final Color delegateColor = delegate.getSignedColor();
    assert delegateColor != null;
    return delegateColor;
  }

  @Override
  public Color getAuxiliaryColor() {
    // Unlike the other forwarding getters, this one is neither non-null annotated nor asserted, so
    // callers may receive null.
    return delegate.getAuxiliaryColor();
  }
}
