/*
 * Paints a block of graph rows onto an SWT GC: first every edge segment, grouped and ordered by
 * lane width, then one node symbol per row. The GC's antialias setting and colors are saved at the
 * start and restored in a finally block, so a failure while painting leaves them as they were.
 * drawRows returns a count of draw calls: the segment count reported by each edge plus one per
 * node.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class GraphPainter extends GraphLayoutNode
{
/**
 * rows must be non-empty, since getFirst and getLast throw on an empty list. edgeColors must hold
 * exactly one color per row, with row i using edgeColors[i].
 */
public static int drawRows(final List rows,
                           int startX,
                           int startY,
                           int height,
                           boolean highlight,
                           final org.eclipse.swt.graphics.GC contextObject,
                           @NotNull final SymbolFactory symbolFactory,
                           @NotNull final GraphStyle graphStyle,
                           @NotNull final Color[] edgeColors)
    {
    Assertions.assertTrue(rows.size() == edgeColors.length);

    // A set, so an edge that is active in several rows is drawn only once across the whole block,
    // from the first row's node to the last.
    Set uniqueEdges = new HashSet();
    for(Iterator ii = rows.iterator(); ii.hasNext();)
        uniqueEdges.addAll(((GraphNode3) ii.next()).getLayoutInfo().getActiveView());
    final GraphLayoutNode firstNode = ((GraphNode3) rows.getFirst()).getLayoutInfo();
    final GraphLayoutNode lastNode = ((GraphNode3) rows.getLast()).getLayoutInfo();

    int drawCalls = 0;
    int oldAntialiasSetting = WidgetUtils.enableAntialias(contextObject);
    Color oldBackground = contextObject.getBackground();
    Color oldForeground = contextObject.getForeground();

    try
        {
        // The grid uses square cells of height by height pixels, starts at startX, startY and is
        // anchored on the first row's node.
        NodeGrid nodeGrid = new NodeGrid(
                firstNode,
                height,
                height,
                startX,
                startY);
        List allSegments = new ArrayList();
        for(Iterator uniqueEdgeIterator = uniqueEdges.iterator(); uniqueEdgeIterator.hasNext();)
            {
            GraphEdge graphEdge = (GraphEdge) uniqueEdgeIterator.next();
            // A fresh context per edge, so takePaths yields only that edge's segments.
            DrawContext g = new DrawContext(contextObject, graphStyle, false, highlight);
            drawCalls += graphEdge.drawSegments(
                    firstNode,
                    lastNode,
                    nodeGrid,
                    g);
            allSegments.addAll(g.takePaths());
            }

        Set segmentLanes = new HashSet();
        for(Iterator segmentIterator = allSegments.iterator(); segmentIterator.hasNext();)
            segmentLanes.add(((Segment) segmentIterator.next()).getWidth());
        // Lanes are painted from the highest down, so the segments of the lowest lanes end up on
        // top.
        for(Iterator laneIterator = CollectionUtils.sortedReverseNaturalCopy(segmentLanes).iterator(); laneIterator.hasNext();)
            {
            int laneCounter = ((Integer) laneIterator.next()).intValue();
            for(Iterator segmentConsumerIterator = allSegments.iterator(); segmentConsumerIterator.hasNext();)
                {
                Segment localSegment = (Segment) segmentConsumerIterator.next();
                if (localSegment.getWidth() == laneCounter)
                    localSegment.render();
                }
            }
        // The segments' paths are disposed only after every lane is painted.
        for(Iterator segmentFinalizerIterator = allSegments.iterator(); segmentFinalizerIterator.hasNext();)
            {
            ((Segment) segmentFinalizerIterator.next()).dispose();
            }
        int rowCount = rows.size();
        for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex)
            {
            GraphNode3 graphNode = (GraphNode3) rows.get(rowIndex);
            GraphLayoutNode rowNode = graphNode.getLayoutInfo();

            // A node is painted at x = startX + endRow * height and y = startY + rowIndex *
            // height; with height 16 and a zero start, row 2 in column 3 lands at (48, 32).
            int columnIndex = rowNode.getEndRow();
            Color nodeColor = graphStyle.getNodeColor(rowNode, false, highlight);
            FontStyle nodeShape = graphStyle.getNodeShape(rowNode);
            symbolFactory.create(graphNode).paint(
                    contextObject,
                    height,
                    startX + columnIndex * height,
                    startY + rowIndex * height,
                    nodeColor,
                    edgeColors[rowIndex],
                    nodeShape);
            ++drawCalls;
            }
        }
    finally
        {
        contextObject.setBackground(oldBackground);
        contextObject.setForeground(oldForeground);
        WidgetUtils.setAntialiasSafe(contextObject, oldAntialiasSetting);
        }
    return drawCalls;
    }

    public GraphPainter(@NotNull Object id,
                        @NotNull RefListProvider refsMap)
        {
        super(id, refsMap);
        }

    @Override
    protected void drawLane(int laneHeight,
                            @NotNull RefSpanDecoration reason,
                            org.eclipse.swt.graphics.GC gc)
        {
        }

}
