/*
 * Turns laid-out graph nodes and their edges into ASCII art held as layered character grids, and
 * prints those grids. render gathers each node's distinct edges, sorts them, writes node labels
 * into every layer, traces each edge's path segments through the draw helpers into its layer,
 * merges color layers onto layer 0 when colors are on, then adds '#' markers with text and
 * optional edge counts. nodeColumn gives the line index and laneToColumn the position in a line,
 * both spacing items three characters apart. print writes the result with a row number beside
 * every third line.
 */
package norterex;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class GraphTextRenderer {

    /**
     * Returns one grid per layer, indexed as layer, line, position: layer 0 is the combined
     * picture, then one layer per distinct edge color when showColors is set, then a counts layer
     * when showCommitCount is set. Without showColors no colors are collected, so every edge is
     * drawn straight onto layer 0 and nothing is merged.
     */
    public static char[][][] render(List gapContexts, LayoutContext layoutContext, Function getShortLabel, @Nullable Function getLabel, boolean showLabels, boolean showColors, boolean showCommitCount) {
        Set set = new HashSet();
        List list = new ArrayList();
        // An edge can appear in the active view of more than one node, so the contains check keeps
        // each one once; the set gathers the distinct resolved label values, whose count sizes the
        // color layers.
        Iterator it = gapContexts.iterator();
        while (it.hasNext()) {
            VertexHolder gapContext = (VertexHolder) it.next();
            for (GraphEdge graphEdge : (Set<GraphEdge>) gapContext.getLayoutInfo().getActiveView()) {
                if (!list.contains(graphEdge)) {
                    if (showColors) {
                        set.add(graphEdge.getLabel().resolveValue());
                    }
                    list.add(graphEdge);
                }
            }
        }
        // Sorting fixes the drawing order, which matters because a later edge overwrites an
        // earlier one wherever they share a cell in the same layer.
        list.sort((Comparator<GraphEdge>) (graphEdge, graphEdge2) -> {
            int compareInts = Comparators.compareInts(graphEdge.getFrom().getStartRow(), graphEdge2.getFrom().getStartRow());
            if (compareInts != 0) {
                return compareInts;
            }
            LayoutInfo nodePart = graphEdge.getTo();
            LayoutInfo nodePart2 = graphEdge2.getTo();
            // A target without a start row compares as Integer.MAX_VALUE, so when sources tie such
            // edges come after those with a row; remaining ties fall back to
            // layoutContext.positionOf of the target values.
            int compareInts2 = Comparators.compareInts(nodePart.hasStartRow() ? nodePart.getStartRow() : Integer.MAX_VALUE, nodePart2.hasStartRow() ? nodePart2.getStartRow() : Integer.MAX_VALUE);
            if (compareInts2 != 0) {
                return compareInts2;
            }
            return Comparators.compareLongs(layoutContext.positionOf(nodePart.getValue()), layoutContext.positionOf(nodePart2.getValue()));
        });
        // Layer 0 is the combined graph, then one layer per color, optionally one for edge counts
        CharCanvas[] canvasArr = new CharCanvas[set.size() + (showCommitCount ? 2 : 1)];
        for (int i = 0; i < canvasArr.length; i++) {
            canvasArr[i] = new CharCanvas();
        }
        Iterator it2 = gapContexts.iterator();
        while (it2.hasNext()) {
            VertexHolder gapContext2 = (VertexHolder) it2.next();
            int nodeColumn = nodeColumn(gapContext2.getLayoutInfo().getStartRow(), null, false);
            int laneToColumn = laneToColumn(gapContext2.getLayoutInfo().getEndRow());
            // Labels go into every layer, so during a merge identical label characters meet
            // themselves and stay unchanged.
            for (CharCanvas charCanvas : canvasArr) {
                String substringPadded = StringUtils.substringPadded((String) getShortLabel.apply(gapContext2.getLayoutInfo().getValue()), 0, 3);
                charCanvas.put(nodeColumn, laneToColumn - 1, substringPadded.charAt(0));
                charCanvas.put(nodeColumn, laneToColumn, substringPadded.charAt(1));
                charCanvas.put(nodeColumn, laneToColumn + 1, substringPadded.charAt(2));
                // The space below the label's centre makes the following line exist in each layer,
                // filled with spaces up to that position.
                charCanvas.put(nodeColumn + 1, laneToColumn, ' ');
                int rank = gapContext2.getLayoutInfo().getRanking().getValue();
                // Integer.MAX_VALUE means no rank; a rank replaces the label's third character,
                // e.g. rank 3 writes '3' and a rank of 10 or more writes 'P'.
                if (rank != Integer.MAX_VALUE) {
                    charCanvas.put(nodeColumn, laneToColumn + 1, rank < 10 ? String.valueOf(rank).charAt(0) : 'P');
                }
            }
        }
        Iterator it3 = list.iterator();
        while (it3.hasNext()) {
            GraphEdge graphEdge2 = (GraphEdge) it3.next();
            LayoutInfo from = graphEdge2.getFrom();
            // With colors on, the resolved label value, read as an Integer, picks the layer after
            // layer 0, e.g. value 0 draws into layer 1.
            int intValue = showColors ? 1 + ((Integer) graphEdge2.getLabel().resolveValue()).intValue() : 0;
            // Drawing starts at the source node's label centre; each helper returns the point
            // where its stroke ended, and the next segment continues from there.
            GraphPoint graphPoint = new GraphPoint(nodeColumn(from.getStartRow(), null, false), laneToColumn(from.getEndRow()));
            Iterator it4 = graphEdge2.getPoints().iterator();
            while (it4.hasNext()) {
                PathSegment pathSegment = (PathSegment) it4.next();
                CharCanvas charCanvas2 = canvasArr[intValue];
                int nodeColumn2 = nodeColumn(pathSegment.getColumn(), pathSegment.getMode(), true);
                int laneToColumn2 = laneToColumn(pathSegment.getRow());
                SegmentType type = pathSegment.getType();
                if (type == SegmentType.LINE) {
                    graphPoint = drawLine(graphPoint, nodeColumn2, laneToColumn2, charCanvas2);
                } else if (type == SegmentType.CURVE) {
                    graphPoint = drawCurve(graphPoint, nodeColumn2, laneToColumn2, charCanvas2);
                } else if (type == SegmentType.JUMP) {
                    // JUMP moves the current point without drawing anything.
                    graphPoint = new GraphPoint(nodeColumn2, laneToColumn2);
                } else if (type == SegmentType.ARROW_DOWN) {
                    graphPoint = drawArrowDown(graphPoint, nodeColumn2, laneToColumn2, charCanvas2);
                } else if (type == SegmentType.ARROW_UP) {
                    graphPoint = drawArrowUp(graphPoint, nodeColumn2, laneToColumn2, charCanvas2);
                } else {
                    throw new BugException();
                }
            }
        }
        if (showColors) {
            // Merging must come before labels and '#' markers are written, so those are not
            // altered by collision marks.
            // Sized for the counts slot even when it is absent, so every color layer is merged.
            mergeLayers(Arrays.copyOf(canvasArr, set.size() + 2));
        }
        // Collision text is indexed by the start row of each obstacle group's owner, the same row
        // number that picks node lines below.
        List buildLabels = buildLabels(list);
        CharCanvas charCanvas3 = canvasArr[0];
        Iterator it5 = gapContexts.iterator();
        while (it5.hasNext()) {
            VertexHolder gapContext3 = (VertexHolder) it5.next();
            int startRow = gapContext3.getLayoutInfo().getStartRow();
            int nodeColumn3 = nodeColumn(startRow, null, false);
            // The '#' marker sits three positions right of the centre of the node's column lane
            // and the text two further on, e.g. column 1 gives centre 4, '#' at 7 and text from 9.
            int laneToColumn3 = laneToColumn(gapContext3.getLayoutInfo().getColumn());
            charCanvas3.put(nodeColumn3, laneToColumn3 + 3, '#');
            StringBuilder sb = new StringBuilder();
            if (getLabel != null) {
                sb.append((String) getLabel.apply(gapContext3.getLayoutInfo().getValue()));
            }
            // Obstacle text is added only for rows buildLabels reached, joined to any getLabel
            // text with a comma.
            if (startRow < buildLabels.size() && showLabels) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(((StringBuilder) buildLabels.get(startRow)).toString());
            }
            if (sb.length() > 0) {
                charCanvas3.put(nodeColumn3, laneToColumn3 + 5, sb.toString().toCharArray());
            }
        }
        if (showCommitCount) {
            CharCanvas charCanvas4 = canvasArr[canvasArr.length - 1];
            Iterator it6 = gapContexts.iterator();
            while (it6.hasNext()) {
                LayoutInfo nodePart = ((VertexHolder) it6.next()).getLayoutInfo();
                int nodeColumn4 = nodeColumn(nodePart.getStartRow(), null, false);
                int laneToColumn4 = laneToColumn(nodePart.getEndRow());
                int i2 = 0;
                int i3 = 0;
                // An active edge counts as outgoing when this node is its source and incoming when
                // it is its target; an edge from the node to itself counts as both.
                Iterator<GraphEdge> it7 = ((Iterable<GraphEdge>) nodePart.getActive()).iterator();
                while (it7.hasNext()) {
                    GraphEdge next = it7.next();
                    if (next.getFrom() == nodePart) {
                        i3++;
                    }
                    if (next.getTo() == nodePart) {
                        i2++;
                    }
                }
                // Counts are written as '0' plus the count, incoming left of the label centre and
                // outgoing right of it, so 2 in and 1 out write '2' and '1'.
                charCanvas4.put(nodeColumn4, laneToColumn4 - 1, (char) (48 + i2));
                charCanvas4.put(nodeColumn4, laneToColumn4 + 1, (char) (48 + i3));
            }
        }
        char[][][] cArr = new char[canvasArr.length][][];
        for (int i4 = 0; i4 < canvasArr.length; i4++) {
            cArr[i4] = canvasArr[i4].toGrid();
        }
        return cArr;
    }

    public static void print(char[][][] cArr, PrintWriter printWriter, boolean z) {
        for (int i = 0; i < (z ? cArr.length : 1); i++) {
            if (i == 0) {
                printWriter.println("=== graph ===");
            } else if (i < cArr.length - 1) {
                printWriter.println("=== color #" + (i - 1) + " ===");
            } else if (i == cArr.length - 1) {
                printWriter.println("=== elements ===");
            } else {
                throw new BugException();
            }
            char[][] cArr2 = cArr[i];
            for (int i3 = 0; i3 < cArr2.length; i3++) {
                char[] cArr3 = cArr2[i3];
                // The number is padded to ceil(log10(line count)) characters, e.g. width 2 for 30
                // lines.
                String str = StringUtils.padEnd(String.valueOf((i3 - 1) / 3), (int) Math.ceil(Math.log10((double) cArr2.length)), ' ') + ": ";
                printWriter.println(((i3 - 1) % 3 == 0 ? str : StringUtils.padEnd("", str.length(), ' ')) + new String(cArr3));
            }
        }
        printWriter.flush();
    }

    /**
     * Builds one StringBuilder per row up to the highest owner start row seen, leaving rows
     * without groups empty. Each member of an edge's obstacle group adds '(source,target)<-member'
     * from the trimmed toString values, entries separated by ', '; edges whose getObstacles is
     * null add nothing.
     */
    private static List buildLabels(List list) {
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            GraphEdge graphEdge = (GraphEdge) it.next();
            GroupIndex obstacles = graphEdge.getObstacles();
            if (obstacles != null) {
                Iterator it2 = obstacles.getGroups().iterator();
                while (it2.hasNext()) {
                    ObstacleRange obstacleRange = (ObstacleRange) it2.next();
                    int startRow = obstacleRange.owner.getStartRow();
                    while (arrayList.size() <= startRow) {
                        arrayList.add(new StringBuilder());
                    }
                    StringBuilder sb = (StringBuilder) arrayList.get(startRow);
                    Iterator it3 = obstacleRange.members.iterator();
                    while (it3.hasNext()) {
                        LayoutInfo graphNodePart = (LayoutInfo) it3.next();
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append("(");
                        sb.append(graphEdge.getFrom().getValue().toString().trim());
                        sb.append(",");
                        sb.append(graphEdge.getTo().getValue().toString().trim());
                        sb.append(")<-");
                        sb.append(graphNodePart.getValue().toString().trim());
                    }
                }
            }
        }
        return arrayList;
    }

    private static GraphPoint drawLine(GraphPoint graphPoint, int i, int i2, CharCanvas charCanvas) {
        Assertions.assertTrue(i2 == graphPoint.row);
        for (int i3 = graphPoint.column + 1; i3 <= i; i3++) {
            charCanvas.put(i3, graphPoint.row, '|');
        }
        return new GraphPoint(i, graphPoint.row);
    }

    /**
     * Draws a bend to line i, position i2, starting on the line below the current point and ending
     * on line i one position short of i2 on the start side. i6, the lines after the first bend
     * line, must be 1 or equal the distance between the first and last slash positions, or the
     * assertion fails; equal positions fall back to drawLine.
     */
    private static GraphPoint drawCurve(GraphPoint graphPoint, int i, int i2, CharCanvas charCanvas) {
        int i3 = graphPoint.column;
        int i4 = 1;
        int i5 = i3 + 1;
        int i6 = i - i5;
        if (i2 < graphPoint.row) {
            int i7 = graphPoint.row - 1;
            int i8 = i2 + 1;
            if (i6 != 1 && i6 != i7 - i8) {
                i4 = 0;
            }
            Assertions.assertTrue(i4 != 0);
            charCanvas.put(i5, i7, '/');
            int i9 = i7 - 1;
            while (i9 - i8 >= i6) {
                charCanvas.put(i5, i9, '_');
                i9--;
            }
            for (int i10 = i5 + 1; i10 < i; i10++) {
                charCanvas.put(i10, i9, '/');
                i9--;
            }
            charCanvas.put(i, i8, '/');
        } else if (i2 > graphPoint.row) {
            int i11 = graphPoint.row + 1;
            int i12 = i2 - 1;
            if (i6 != 1 && i6 != i12 - i11) {
                i4 = 0;
            }
            Assertions.assertTrue(i4 != 0);
            charCanvas.put(i5, i11, '\\');
            int i13 = i11 + 1;
            while (i12 - i13 >= i6) {
                charCanvas.put(i5, i13, '_');
                i13++;
            }
            for (int i14 = i5 + 1; i14 < i; i14++) {
                charCanvas.put(i14, i13, '\\');
                i13++;
            }
            charCanvas.put(i, i12, '\\');
        } else {
            drawLine(graphPoint, i, i2, charCanvas);
        }
        return new GraphPoint(i, i2);
    }

    /**
     * Arrow segments must not move the point; the arrow overwrites whatever character is at the
     * current point.
     */
    private static GraphPoint drawArrowDown(GraphPoint graphPoint, int i, int i2, CharCanvas charCanvas) {
        Assertions.assertTrue(i2 == graphPoint.row);
        Assertions.assertTrue(i == graphPoint.column);
        charCanvas.put(i, i2, 'v');
        return new GraphPoint(i, i2);
    }

    /**
     * Same rule as drawArrowDown, drawing '^'.
     */
    private static GraphPoint drawArrowUp(GraphPoint graphPoint, int i, int i2, CharCanvas charCanvas) {
        Assertions.assertTrue(i2 == graphPoint.row);
        Assertions.assertTrue(i == graphPoint.column);
        charCanvas.put(i, i2, '^');
        return new GraphPoint(i, i2);
    }

    // Overlays the color layers onto the first canvas, marking where differing characters collide
    private static void mergeLayers(CharCanvas[] charCanvasArr) {
        CharCanvas charCanvas = charCanvasArr[0];
        // Skips layer 0, which is the target, and the last slot, which holds the counts layer or
        // is empty.
        for (int i = 1; i < charCanvasArr.length - 1; i++) {
            CharCanvas charCanvas2 = charCanvasArr[i];
            for (int i2 = 0; i2 < charCanvas2.rows.size(); i2++) {
                // charAt on the target grows it to cover every cell of the color layer.
                for (int i3 = 0; i3 < ((List) charCanvas2.rows.get(i2)).size(); i3++) {
                    char charAt = charCanvas.charAt(i2, i3);
                    char charAt2 = charCanvas2.charAt(i2, i3);
                    // Blank cells in a color layer never erase the target. A matching cell or one
                    // over a blank is copied as is; crossing slashes become 'X', '|' meeting '_'
                    // becomes '+', and other clashes become '*', or '&' when the target holds a
                    // letter or digit such as a node label.
                    if (charAt2 != ' ') {
                        if (charAt != ' ' && charAt2 != charAt) {
                            if ((charAt == '/' && charAt2 == '\\') || (charAt == '\\' && charAt2 == '/')) {
                                charAt2 = 'X';
                            } else if ((charAt == '|' && charAt2 == '_') || (charAt == '_' && charAt2 == '|')) {
                                charAt2 = '+';
                            } else {
                                charAt2 = !Character.isLetterOrDigit(charAt) ? '*' : '&';
                            }
                        }
                        charCanvas.put(i2, i3, charAt2);
                    }
                }
            }
        }
    }

    /**
     * Maps an index to the centre of its three-character slot: 0 gives 1 and 2 gives 7.
     */
    private static int laneToColumn(int i) {
        return (i * 3) + 1;
    }

    private static int nodeColumn(int i, @Nullable LabelPosition labelPosition, boolean z) {
        int i2 = i * 3;
        if (labelPosition == null) {
            i2++;
        } else if (labelPosition == LabelPosition.BOTTOM) {
            i2 += z ? 1 : 2;
        }
        return i2;
    }
}
