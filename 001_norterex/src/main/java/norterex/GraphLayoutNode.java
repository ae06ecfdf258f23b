/*
 * Draws one commit-graph node's row. drawRow moves an x cursor past the lane area, then lays out a
 * drawer for each ref edge, a single group drawer for refs that no longer fit, an optional commit
 * badge and a HEAD marker. When a lane span is given, the drawers laid out are stored in the ref
 * provider. buildItems later reads that list back to build items for the drawers covering a
 * position. renderImage paints one drawer into its own SWT image. setGraph must be called before
 * getGraph, getChildren or drawRow use the graph.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drawer for node.
 */
public abstract class GraphLayoutNode extends LayoutInfo {

  /**
   * Holds the drawers laid out for this row: drawRow writes them and buildItems reads them.
   */
  @NotNull
  private final RefListProvider refProvider;
  /**
   * Set only through setGraph; getChildren dereferences it and drawRow passes it to the bounds
   * provider.
   */
  private GraphNode3 graph;

  /**
   * drawRow calls this only when lanes are drawn and a span is given, and passes the row's posX as
   * the lane argument.
   */
  protected abstract void drawLane(int lane, @NotNull RefSpanDecoration laneSpan, GC gc);

  protected GraphLayoutNode(@NotNull Object value, @NotNull RefListProvider refProvider) {
    super(value);
    this.refProvider = refProvider;
  }

  @Override
  public String toString() {
    return getValue().toString();
  }

  /**
   * Collects the targets of edges in the graph's active view that start at this node, compared by
   * identity, and returns them as a read-only list.
   */
  public List<GraphLayoutNode> getChildren() {
    List<GraphLayoutNode> result = new ArrayList<>();
    for (GraphEdge edge : (Set<GraphEdge>) graph.getLayoutInfo().getActiveView()) {
      if (edge.getFrom() == this) {
        result.add((GraphLayoutNode) edge.getTo());
      }
    }
    return Collections.unmodifiableList(result);
  }
  public int layoutRow(int laneShift, boolean drawLanes, GC gc, @NotNull GraphModel boundsProvider, @NotNull RefSpanDecoration activeSpan, boolean showRefs, @Nullable IntCounter widthReceiver) {
    return drawRow(laneShift, drawLanes, gc, boundsProvider, activeSpan, showRefs, widthReceiver);
  }

  @NotNull
  public GraphNode3 getGraph() {
    return graph;
  }

  /**
   * Takes the first active-view edge whose bottom column equals lane. If that edge has no arrow at
   * this node, the search stops with null and later edges are not tried.
   */
  @Nullable
  public Pair findAtLane(int lane) {
    for (GraphEdge edge : (Set<GraphEdge>) getActiveView()) {
      if (edge.columnAt(this, LabelPosition.BOTTOM) == lane) {
        SegmentType arrow = edge.getArrowAt(this);
        if (arrow == null) {
          return null;
        }
        return new Pair(edge, arrow);
      }
    }
    return null;
  }

  /**
   * Rebuilds items from the drawers stored by the last bounded drawRow; a null list gives an empty
   * result.
   */
  public List<GraphRowItem> buildItems(int rowIndex) {
    List<Drawer> drawers = this.refProvider.getEntries(false);
    if (drawers == null) {
      return Collections.emptyList();
    }
    List<GraphRowItem> items = new ArrayList<>();
    ArrayList<Drawer> queue = new ArrayList<>(drawers);
    while (queue.size() > 0) {
      Drawer drawer = queue.removeFirst();
      // A drawer matches when rowIndex lies in its span from getWidth() to getEnd(), both ends
      // inclusive. Drawers of other types are dropped.
      if (rowIndex >= drawer.getWidth() && rowIndex <= drawer.getEnd()) {
        if (drawer instanceof NamedRefDrawer refDrawer) {
          GraphRefLabel ref = refDrawer.getRef();
          items.add(new RefItem(this, ref, drawer, refDrawer));
        } else if (drawer instanceof HeadMarker) {
          items.add(new HeadItem(this, "HEAD", drawer));
        } else if (drawer instanceof CommitBadgeDrawer commitRefDrawer) {
          StyledTextItem ref2 = commitRefDrawer.getModel();
          items.add(new LabelItem(this, ref2, ref2));
        } else if (drawer instanceof RefsGroupDrawer group) {
          items.add(new DelegatingRefDrawer(this, group.getRefs(), group));
        }
      }
    }
    // Reversed so the drawer laid out last, which has the largest x, comes first.
    Collections.reverse(items);
    return items;
  }

  public void setGraph(@NotNull GraphNode3 graph) {
    this.graph = graph;
  }

  /**
   * Returns the width used, counted from the span's fromLane: x starts at fromLane, grows by the
   * lane area and each label, and fromLane is subtracted at the end. With no span, both lane
   * bounds are 0.
   */
  private int drawRow(int posX, boolean drawLanes, GC gc, @NotNull GraphModel boundsProvider, @Nullable RefSpanDecoration activeSpan, boolean showRefs, @Nullable IntCounter widthReceiver) {
    int columnWidth = getColumn();
    boolean lanesBounded = activeSpan != null;
    int rowWidth = boundsProvider.getWidth();
    int rowHeight = boundsProvider.getHeight();
    Color gcBackgroundColor = lanesBounded ? gc.getBackground() : null;
    Color gcForegroundColor = lanesBounded ? gc.getForeground() : null;
    Font font = gc.getFont();
    // Colors and antialias are captured only when a span is given, and the finally block restores
    // them only in that case. The font is always restored.
    int gcAntialias = lanesBounded ? WidgetUtils.enableAntialias(gc) : gc.getAntialias();
    try {
      int laneLimit = lanesBounded ? activeSpan.fromLane : 0;
      int laneToExclusive = lanesBounded ? activeSpan.toLane : 0;
      int x = laneLimit;
      if (drawLanes) {
        if (lanesBounded) {
          drawLane(posX, activeSpan, gc);
        }
        // Lane area width: for example, column width 8 and posX 3 add 9*3 + 10 = 37 px.
        x += ((columnWidth + 1) * posX) + 10;
      }
      // The receiver gets the x where labels start, before any ref is laid out.
      if (widthReceiver != null) {
        widthReceiver.setValue(x);
      }
      if (showRefs) {
        gc.setLineWidth(1);
        gc.setFont(DisplayManager.getDispatcher().getLabelFont());
        boolean headAdded = false;
        int laneStart = x;
        boolean refsAdded = false;
        List<RefDiff> noRefsGroupedItems = new ArrayList<>();
        // forced becomes true once the labels placed so far are wider than the row height. From
        // then on, non-remote refs are pooled into one group drawer.
        boolean forced = false;
        List<RefDiff> items = boundsProvider.getEdges(this.graph);
        List<Drawer> additionalAll = new ArrayList<>();
        for (RefDiff edge : items) {
          List<Drawer> additional = new ArrayList<>();
          boolean isRemote = false;
          if (edge.isLocalOnly()) {
            GraphRefLabel ownRef = Assertions.requireNotNull(edge.getLocalRef());
            isRemote = ownRef.isRemote();
            // A local HEAD entry is not drawn here. At most one is expected, and a HeadMarker is
            // placed after the other labels instead.
            if (isHeadEntry(edge)) {
              Assertions.assertTrue(!headAdded);
              headAdded = true;
              continue;
            }
          } else if (edge.isRemoteOnly() || edge.isRemoteAndBase()) {
            GraphRefLabel ownRef2 = Assertions.requireNotNull(edge.getRemoteRef());
            isRemote = ownRef2.isRemote();
          } else {
            Assertions.assertTrue(edge.isBaseOnly());
          }
          Drawer drawer = boundsProvider.createDrawer(edge, this, activeSpan, rowWidth);
          additional.add(drawer);
          // Exception: while the pool is still empty, a one-part edge that is the last item in the
          // list (by identity) is still drawn on its own.
          if (forced && noRefsGroupedItems.isEmpty() && edge.getPartCount() == 1 && items.getLast() == edge) {
            forced = false;
          }
          boolean allDrawersFiltered = true;
          for (Drawer d : additional) {
            // Refs marked isForced() always go to the group, and remote refs are still drawn after
            // forced is set. Labels after the first get a 5 px gap; each layout starts 1 px right
            // of the cursor, and the cursor moves 1 px past the returned end.
            if ((!forced || isRemote) && !edge.isForced()) {
              allDrawersFiltered = false;
              if (refsAdded) {
                x += 5;
              } else {
                refsAdded = true;
              }
              int space = x + 1;
              additionalAll.add(d);
              x = d.layout(space, laneToExclusive, posX, true, activeSpan, gc) + 1;
            }
          }
          if (allDrawersFiltered) {
            noRefsGroupedItems.add(edge);
          }
          forced |= (x - laneStart) > rowHeight;
        }
        // Pooled edges share one RefsGroupDrawer. Its colors come from the span's style and stay
        // null when there is no span.
        if (noRefsGroupedItems.size() > 0) {
          int left2 = x + 1;
          Color groupTextColor = lanesBounded ? activeSpan.refType.getTextColor() : null;
          Color groupLineColor = lanesBounded ? activeSpan.refType.getBorderColor(this, activeSpan.highlighted) : null;
          Color groupBackgroundColor = lanesBounded ? activeSpan.refType.getTruncatedBackgroundColor() : null;
          RefsGroupDrawer td = new RefsGroupDrawer(noRefsGroupedItems, left2, groupTextColor, groupLineColor, groupBackgroundColor, this);
          additionalAll.add(td);
          x = td.layout(left2, laneToExclusive, posX, true, activeSpan, gc) + 1;
        }
        // The commit badge follows the refs after a 5 px gap. The HEAD marker comes after the
        // badge, with a gap only if a ref label was drawn.
        StyledTextItem defaultLabel = boundsProvider.getEdgeLabel(this.graph);
        if (defaultLabel != null) {
          CommitBadgeDrawer wrapper2 = new CommitBadgeDrawer(this, defaultLabel, rowWidth);
          x += 5;
          int ws2 = wrapper2.layout(x, laneToExclusive, posX, true, activeSpan, gc);
          x = ws2;
          additionalAll.add(wrapper2);
        }
        if (headAdded) {
          if (refsAdded) {
            x += 5;
          }
          HeadMarker headD = new HeadMarker(this);
          x = headD.layout(x, laneToExclusive, posX, true, activeSpan, gc);
          additionalAll.add(headD);
        }
        // Only a bounded layout updates the provider. An empty result clears the stored list;
        // otherwise the list is replaced with every drawer laid out in this call.
        if (lanesBounded) {
          if (additionalAll.isEmpty()) {
            List<Drawer> entries = this.refProvider.getEntries(false);
            if (entries != null) {
              entries.clear();
            }
          } else {
            List<Drawer> entries2 = this.refProvider.getEntries(true);
            CollectionUtils.replaceContents(entries2, additionalAll);
          }
        }
        // Adds a 5 px trailing margin when anything was laid out.
        if (additionalAll.size() > 0) {
          x += 5;
        }
      }
      int finishX = x;
      return finishX - laneLimit;
    } finally {
      if (lanesBounded) {
        gc.setBackground(gcBackgroundColor);
        gc.setForeground(gcForegroundColor);
        WidgetUtils.setAntialiasSafe(gc, gcAntialias);
      }
      gc.setFont(font);
    }
  }

  /**
   * With withCaching set, a first pass paints into a scratch image sized from the old span, only
   * to get the real end from layout, which is stored with setEnd. The returned image is then sized
   * as getEnd() - getWidth() + 1, and the caller owns it.
   */
  static Image renderImage(@NotNull Drawer drawer, boolean withCaching, @NotNull RefDecoration refsStyle, @NotNull Display display) {
    int logHeight = drawer.getHeight();
    if (withCaching) {
      Image image = new Image(display, drawer.getEnd() - drawer.getWidth() + 1, logHeight);
      drawer.setEnd(paintTo(drawer, refsStyle, logHeight, image));
      image.dispose();
    }
    Image result = new Image(display, drawer.getEnd() - drawer.getWidth() + 1, logHeight);
    paintTo(drawer, refsStyle, logHeight, result);
    return result;
  }

  /**
   * Lays the drawer out at 0,0 with truncated false and antialias on, and disposes the GC even if
   * layout throws.
   */
  private static int paintTo(@NotNull Drawer drawer, @NotNull RefDecoration refsStyle, int logHeight, Image result) {
    GC gc = new GC(result);
    try {
      gc.setAntialias(1);
      gc.setLineWidth(1);
      gc.setFont(DisplayManager.getDispatcher().getLabelFont());
      int finishX = drawer.layout(0, 0, logHeight, false, refsStyle, gc);
      return finishX;
    } finally {
      gc.dispose();
    }
  }

  /**
   * True only for a local-only diff whose local ref exists, reports isRemote, and is named exactly
   * HEAD.
   */
  private static boolean isHeadEntry(@NotNull RefDiff to) {
    if (!to.isLocalOnly()) {
      return false;
    }
    GraphRefLabel localRef = to.getLocalRef();
    String localName = to.getLocalName();
    return localRef != null && localRef.isRemote() && "HEAD".equals(localName);
  }

  /**
   * Item for a ref label drawn in a row: its data is the ref, its image the label as drawn, measured
   * at its full width.
   */
  static final class RefItem extends GraphRowItem {

    private final Drawer drawer;
    private final NamedRefDrawer refDrawer;

    /**
     * node is not used here; the ref is kept as the item's data.
     */
    RefItem(GraphLayoutNode node, GraphRefLabel ref, Drawer drawer, NamedRefDrawer refDrawer) {
      super(ref);
      this.drawer = drawer;
      this.refDrawer = refDrawer;
    }

    @Override
    public Image createImage(@NotNull RefDecoration font, @NotNull Display display) {
      return renderImage(drawer, true, font, display);
    }

    @Override
    public void handle(@NotNull StyledTextSink sink) {
      // Reports the drawer's ref name to the sink.
      sink.getLogger(refDrawer.getName());
    }
  }
}
