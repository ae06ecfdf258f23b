/*
 * Paints the commit graph column. paintBackground draws the graph for the visible rows, and each
 * paintCell lays out one node's ref labels, hands the rest to the subclass's drawNode, and records
 * the node's height for fitsHeight. measureWidth must run before painting, because it creates the
 * color provider and both icon drawers and reads the skip flags; dispose clears the color provider
 * again. configure and clearCache replace the CellDrawContext that carries the ref and comment
 * providers into layout.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class RowPainter extends GraphColumn {
  /**
   * Maps each node to the height counted during its last paintCell; fitsHeight reads it, and
   * measureWidth and clearCache empty it.
   */
  private final Map rowHeights = new HashMap();
  private final SymbolFactory config;
  @NotNull
  private final DrawerFactory drawerFactory;
  /**
   * Starts with providers that yield no ref pairs and no comments, and with no control, until
   * configure installs real ones.
   */
  private CellDrawContext drawContext;
  private PaintableImage boxDrawer;
  private PaintableImage textDrawer;
  private GraphStyle colorProvider;
  /**
   * Holds snapshots of the two GraphColumnGroup properties, refreshed on each measureWidth.
   */
  private boolean skipPaint;
  private boolean compactMode;
  /**
   * Holds the last width returned by GraphPainter.drawRows; resetColumnWidth sets it back to 0.
   */
  private int columnWidth;

  protected RowPainter(@NotNull SymbolFactory config, @NotNull DrawerFactory drawerFactory) {
    drawContext = new CellDrawContext(RefPairProvider.none(), CommentProvider2.none(), drawerFactory);
    this.config = config;
    this.drawerFactory = drawerFactory;
  }

  @Override
  protected int measureWidth(@NotNull VisibleGraphRows rows,
                             int firstRowIndex,
                             boolean reload,
                             GC gc,
                             Display display,
                             Event event) {
    // Recreated on every measure pass, so each paint pass uses drawers built for the current
    // display's DPI factor.
    colorProvider = createColorProvider();
    int dpiFactor = WidgetUtils.getDpiFactor(display);
    boxDrawer = new TriangleIcon(true, dpiFactor, display);
    textDrawer = new RotatedMarkerIcon(colorProvider, dpiFactor, display);
    rowHeights.clear();
    skipPaint = GraphColumnGroup.skipDrawingTextProp.getValueSynchronized();
    compactMode = GraphColumnGroup.skipDrawingGraphProp.getValueSynchronized();
    return -1;
  }

  @Override
  protected void paintBackground(List visibleRows,
                                 int itemOrder,
                                 int rowHeight,
                                 int y,
                                 int itemOffsetY,
                                 boolean inCommitList,
                                 boolean paintFully,
                                 Color background,
                                 Color[] branchColors,
                                 GC gc,
                                 Event event) {
    // With no rows, or outside the commit list, nothing is drawn and columnWidth keeps its
    // previous value.
    if (visibleRows.isEmpty() || !inCommitList) {
      return;
    }
    columnWidth = GraphPainter.drawRows(visibleRows, itemOrder, rowHeight, itemOffsetY, paintFully, gc, config, colorProvider, branchColors);
  }

  protected void paintCell(AbstractCommitNode node,
                           @NotNull VisibleGraphRows rows,
                           int firstRowIndex,
                           int itemOrder,
                           int y,
                           int cellRight,
                           int graphX,
                           int rowHeight,
                           int itemOffsetY,
                           boolean inCommitList,
                           boolean mouseEntered,
                           boolean paintFully,
                           Color background,
                           Color foreground,
                           GC gc,
                           Display display,
                           Event event) {
    GraphLayoutNode decoratedNode = node.getLayoutInfo();
    int dpiFactor = WidgetUtils.getDpiFactorOf((Control) event.widget);
    RefSpanDecoration decoration = new RefSpanDecoration(itemOrder, y, paintFully, gc.getBackground(), this.colorProvider, boxDrawer, textDrawer, dpiFactor);
    IntCounter precalculatedHeight = new IntCounter();
    // width taken by the ref labels in front of the node text
    final int refPairWidth;
    // Compact mode skips ref layout, so the labels take no width and the recorded height is
    // whatever a fresh IntCounter holds.
    if (compactMode) {
      refPairWidth = 0;
    } else {
      // Passes the current drawContext, so refs and comments come from whatever configure or
      // clearCache installed last.
      refPairWidth = decoratedNode.layoutRow(itemOffsetY, mouseEntered, gc, drawContext, decoration, true, precalculatedHeight);
    }
    if (!skipPaint) {
      // A node-specific highlight color takes precedence; null falls back to the row background.
      Color localBackground = colorProvider.getHighlightColor(decoratedNode, inCommitList);
      if (localBackground == null) {
        localBackground = background;
      }
      // Shifts the node start right by the label width and reduces graphX by the same amount; e.g.
      // itemOrder 10, graphX 200 and 30 pixels of labels give 40 and 170.
      drawNode(node, itemOrder + refPairWidth, cellRight, graphX - refPairWidth, itemOffsetY, gc, localBackground, foreground, display,
               decoration, drawContext, event);
    }
    // The height is recorded even when skipPaint suppressed drawing, so fitsHeight still sees the
    // layout height.
    rowHeights.put(node, precalculatedHeight.getValue());
  }

  protected abstract void drawNode(AbstractCommitNode node,
                                   int cellRight,
                                   int graphX,
                                   int cellSize,
                                   int itemOffset,
                                   GC gc,
                                   Color localBackground,
                                   Color localForeground,
                                   Display display,
                                   RefSpanDecoration bboxDrawer,
                                   GraphModel resolver,
                                   Event event);

  @Override
  protected void dispose() {
    colorProvider = null;
  }

  protected void paintDecorations(@NotNull AbstractCommitNode node, int cellRight, @NotNull StyledTextSink decoration, BooleanFlag invalidLinks) {
    drawDecorationList(node, cellRight, decoration, invalidLinks);
  }

  public int getColumnWidth() {
    return columnWidth;
  }

  public void resetColumnWidth() {
    columnWidth = 0;
  }

  protected void drawDecorationList(@NotNull AbstractCommitNode node, int cellRight, @NotNull StyledTextSink decoration, @NotNull BooleanFlag invalidLinks) {
    // Sends each label to the sink in order; a single inactive label sets the flag to false, and
    // this method never sets it back to true.
    List labels = node.getLayoutInfo().buildItems(cellRight);
    Iterator<GraphRowItem> iterator = labels.iterator();
    while (iterator.hasNext()) {
      GraphRowItem label = iterator.next();
      label.handle(decoration);
      if (!label.isActive()) {
        invalidLinks.setValue(false);
      }
      if (iterator.hasNext()) {
        // Gaps go only between items, so three labels get two gaps and none follows the last.
        decoration.setIndex(2); // gap between two items
      }
    }
  }

  @NotNull
  protected abstract GraphStyle createColorProvider();

  public void configure(RefPairProvider refLookup, CommentProvider2 commentProvider, Control control) {
    // Creates a fresh context on each call and assigns the control after construction, because the
    // context's width and height read that field.
    drawContext = new CellDrawContext(refLookup, commentProvider, drawerFactory);
    drawContext.control = control;
  }

  protected boolean fitsHeight(AbstractCommitNode node, int itemOffsetY) {
    // A node not painted since the last clear always fits; otherwise the offset must be strictly
    // below the recorded height, e.g. a recorded 20 accepts 19 but not 20.
    Integer lastClose = (Integer) rowHeights.get(node);
    if (lastClose == null)
      return true;
    return itemOffsetY < lastClose;
  }

  public void clearCache() {
    // Also drops the control, since the new context has none until configure runs again.
    drawContext = new CellDrawContext(RefPairProvider.none(), CommentProvider2.none(), drawerFactory);
    rowHeights.clear();
  }

  @Override
  protected void dispatchClick(@NotNull GraphItem item, int cellRight, @NotNull StyledTextSink linkDrawer, BooleanFlag invalidLinks) {
    AbstractCommitNode node = (AbstractCommitNode) item;
    // Clicks go through the same label list as decoration painting, with the link drawer as the
    // sink.
    paintDecorations(node, cellRight, linkDrawer, invalidLinks);
  }

  @Override
  protected void paintCell(GraphItem item,
                           @NotNull VisibleGraphRows rows,
                           int firstRowIndex,
                           int itemOrder,
                           int y,
                           int cellRight,
                           int graphX,
                           int rowHeight,
                           int itemOffsetY,
                           boolean inCommitList,
                           boolean mouseEntered,
                           boolean paintFully,
                           Color background,
                           Color foreground,
                           GC gc,
                           Display display,
                           Event event) {
    // Casts to AbstractCommitNode; other GraphItem types fail with ClassCastException.
    paintCell((AbstractCommitNode) item, rows, firstRowIndex, itemOrder, y, cellRight, graphX, rowHeight, itemOffsetY, inCommitList, mouseEntered, paintFully, background, foreground, gc, display, event);
  }
}
