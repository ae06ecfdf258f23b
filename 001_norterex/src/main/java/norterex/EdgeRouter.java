/*
 * Gives each vertex in an ordered list a row and a column, and routes the connector edges between
 * neighbouring rows. routeAll walks the holders in order. For every vertex after the first, it
 * rebuilds ConnectorColumns from the previous vertex, groups the open edges by the previous
 * vertex's parents, and keeps one incoming edge as trunk. It then opens connectors from the
 * previous vertex to its remaining parents and settles the vertex's end row and active list.
 * Merged and rerouted edges are added to the active lists after that, and updateLevel derives each
 * column from the end row and the active edges.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EdgeRouter {

    /**
     * Supplies the parents and the LayoutInfo for each value, and backs the comparator.
     */
    private final LayoutContext graph;

    private final Ranker ranker;

    /**
     * Orders incoming edges in selectTrunk and parent edges in reroute; where no other rule
     * decides, the first edge in this order is taken.
     */
    private final EdgeComparator comparator;

    public EdgeRouter(@NotNull LayoutContext graph, @NotNull Ranker ranker) {
        this.graph = graph;
        this.comparator = new EdgeComparator(graph);
        this.ranker = ranker;
    }

    public void routeAll(@NotNull List<? extends VertexHolder> holders) {

        for (int i = 0; i < holders.size(); i++) {
            LayoutInfo vertex = holders.get(i).getLayoutInfo();
            // The start row is the list index, so rows follow the holder order exactly.
            vertex.setStartRow(i);
            int column = ranker.rankOf(vertex.getValue());
            // The first vertex has no previous row to route from, so its end row is simply its
            // rank.
            if (i == 0) {
                vertex.setEndRow(column);
                updateLevel(vertex);
                continue;
            }

            LayoutInfo previous = holders.get(i - 1).getLayoutInfo();
            Object vertexValue = previous.getValue();
            // These are the parents of the previous vertex; they key the edge grouping below.
            List<Object> parents = new ArrayList<>(graph.parentsOf(vertexValue));

            // Steps run in this order because each one edits the same ConnectorColumns. The previous
            // vertex's own connectors are stopped before its parents' edges are grouped, and the
            // columns are settled before the vertex's active list is copied from them.
            ConnectorColumns tracks = ConnectorColumns.create(previous, false);
            releaseEdges(previous, tracks);
            MultiMap<Object, GraphEdge> parentToEdges = groupEdgesByNode(previous, parents, tracks.getColumns());
            NullablePair<List<GraphEdge>, GraphEdge> pair = selectTrunk(vertex, column, parentToEdges, tracks);
            List<Object> additionalParents = collectDetours(previous, vertex, parentToEdges, tracks);

            reserveTrack(vertex, column, tracks);
            releaseSlot(vertex, column, tracks);
            tracks.extendConnectors();
            assignTrack(vertex, column, tracks);
            // The list is rebuilt from the settled columns before reroute and attachEdges run, so
            // the edges those two add are not wiped by this clear.
            vertex.getActive().clear();
            for (GraphEdge edge : tracks.getColumns()) {
                if (edge != null) {
                    vertex.getActive().add(edge);
                }
            }

            reroute(additionalParents, previous, vertex, parentToEdges, tracks);
            attachEdges(pair, previous, vertex, tracks);
            updateLevel(vertex);

        }

    }

    /**
     * Stops every connector that the previous vertex owns before the parents' edges are grouped.
     */
    private void releaseEdges(LayoutInfo vertex, ConnectorColumns tracks) {
        for (GraphEdge edge : tracks.connectorsOf(vertex)) {
            tracks.stopConnector(edge, false);
        }
    }

    // Keeps one incoming edge as the trunk in the vertex's column; the other incoming edges are stopped and returned.
    private NullablePair<List<GraphEdge>, GraphEdge> selectTrunk(LayoutInfo vertex, int column, MultiMap<Object, GraphEdge> parentToEdges, ConnectorColumns tracks) {
        Object vertexValue = vertex.getValue();
        List<GraphEdge> incomingEdges = new ArrayList<>();
        for (GraphEdge incomingEdgeCandidate : tracks.getColumns()) {
            if (incomingEdgeCandidate != null && incomingEdgeCandidate.getTo() == vertex) {
                incomingEdges.add(incomingEdgeCandidate);
            }
        }

        // With zero or one incoming edge nothing merges: the empty list and null trunk make
        // attachEdges loop zero times, so the null trunk is never used.
        if (incomingEdges.size() <= 1) {
            return new NullablePair<>(Collections.emptyList(), null);
        }

        incomingEdges = CollectionUtils.sortedCopy(incomingEdges, comparator);

        GraphEdge trunk = null;
        List<GraphEdge> additionalEdges = new ArrayList<>();
        for (GraphEdge incomingEdge : incomingEdges) {
            // An edge ending in the vertex's own column becomes the trunk; the assertion allows
            // only one such edge.
            if (GraphEdge.endYOr(incomingEdge, incomingEdge.getFrom().getEndRow()) != column) {
                additionalEdges.add(incomingEdge);
            } else {
                Assertions.assertTrue(trunk == null);
                trunk = incomingEdge;
            }
        }

        Assertions.assertTrue(additionalEdges.size() >= 1);

        // No edge ends in the column, e.g. edges ending at 2 and 4 for column 0: the first edge in
        // comparator order is promoted to trunk and the rest stay stopped.
        if (trunk == null) {
            trunk = additionalEdges.removeFirst();
        }

        for (GraphEdge replacedEdge : additionalEdges) {
            tracks.stopConnector(replacedEdge, false);
            // Dropping these edges from the vertex's entry keeps later lookups from seeing them as
            // live parent edges.
            parentToEdges.remove(vertexValue, replacedEdge);
        }

        return new NullablePair<>(additionalEdges, trunk);

    }

    /**
     * Splits the previous vertex's parents and opens a new connector for each parent not kept as
     * direct. It returns the direct ones, which routeAll passes to reroute.
     */
    private List<Object> collectDetours(LayoutInfo previous, LayoutInfo vertex, MultiMap<Object, GraphEdge> parentToEdges, ConnectorColumns tracks) {
        Object previousValue = previous.getValue();
        Object vertexValue = vertex.getValue();
        List<Object> parents = new ArrayList<>(graph.parentsOf(previousValue));
        List<Object> directChildren = new ArrayList<>();
        List<Object> additionalParents = new ArrayList<>();
        for (int i = 0; i < parents.size(); i++) {
            Object parent = parents.get(i);
            // A parent is direct only when it already has grouped edges; the first parent must
            // also be the current vertex.
            boolean directChild = parentToEdges.get(parent).size() > 0
                    && (i > 0 || parent == vertexValue);
            if (directChild) {
                directChildren.add(parent);
            } else {
                additionalParents.add(parent);
            }
        }

        // The snapshot is taken before any connector starts, so the free-column test below ignores
        // connectors opened in this loop.
        List<GraphEdge> activeAtOld = tracks.copyColumns();

        for (int i = 0; i < additionalParents.size(); i++) {
            Object parent = additionalParents.get(i);
            LayoutInfo parentInfo = graph.infoOf(parent);
            Object node = parentInfo.getValue();
            GraphEdge incomingEdge = new GraphEdge(previous, parentInfo, true);
            incomingEdge.getLabel().setValue(ranker.rankOfPair(previousValue, parent));
            int column = ranker.rankOf(previousValue);
            int rank = ranker.rankOf(node);
            // later parents take their own rank when that column is free
            int at = i == 0 || (activeAtOld.size() > rank && activeAtOld.get(rank) != null) ? column : rank;
            tracks.startConnector(incomingEdge, at);
            previous.getActive().add(incomingEdge);
        }

        return directChildren;
    }

    /**
     * For each parent, draws an edge from the previous vertex that curves into the column of that
     * parent's first sorted edge at the current row. It marks that edge blocked unless the parent
     * is the current vertex. requireNotNull fails if the edge has no column.
     */
    private void reroute(List<Object> additionalParents, LayoutInfo previous, LayoutInfo vertex, MultiMap<Object, GraphEdge> parentToEdges, @NotNull ConnectorColumns tracks) {
        Object previousValue = previous.getValue();
        for (Object parent : additionalParents) {
            List<GraphEdge> detourEdges = CollectionUtils.sortedCopy(parentToEdges.get(parent), comparator);
            Assertions.assertTrue(detourEdges.size() >= 1);
            GraphEdge detourEdge = detourEdges.iterator().next();
            int columnAtParent = Assertions.requireNotNull(tracks.columnOf(detourEdge));
            LayoutInfo parentInfo = graph.infoOf(parent);
            GraphEdge edge = new GraphEdge(previous, parentInfo, true);
            edge.setLaneAndParent(previous.getStartRow(), detourEdge);
            edge.getLabel().setValue(ranker.rankOfPair(previousValue, parent));
            edge.curveTo(vertex.getStartRow(), columnAtParent, LabelPosition.TOP);
            if (vertex.getValue() != parent) {
                detourEdge.markBlocked(previous, vertex);
            }
            previous.getActive().add(edge);
            vertex.getActive().add(edge);
        }
    }

    /**
     * Each stopped incoming edge runs straight down to the previous row in its own column, then
     * curves into the trunk's column at the current row.
     */
    private void attachEdges(NullablePair<List<GraphEdge>, GraphEdge> pair, LayoutInfo previous, LayoutInfo vertex, @NotNull ConnectorColumns tracks) {
        GraphEdge replaceableEdge = pair.second;
        for (GraphEdge replacedEdge : pair.first) {
            int columnAtParent = Assertions.requireNotNull(tracks.columnOf(replaceableEdge));
            replacedEdge.setLaneAndParent(previous.getStartRow(), replaceableEdge);
            replacedEdge.lineTo(previous.getStartRow(), GraphEdge.endYOr(replacedEdge, replacedEdge.getFrom().getEndRow()), LabelPosition.BOTTOM);
            replacedEdge.curveTo(vertex.getStartRow(), columnAtParent, LabelPosition.TOP);
            vertex.getActive().add(replacedEdge);
        }
    }

    /**
     * Pushes the candidate column right past occupied slots until an edge into the vertex is
     * found. For example, with column 1 and slots [a, b, null, c] holding no edge to the vertex:
     * slot 1 bumps the column to 2, slot 2 is empty, and slot 3 does not match, so the end row is
     * 2.
     */
    private static void assignTrack(LayoutInfo vertex, int column, ConnectorColumns tracks) {
        List<GraphEdge> active = tracks.getColumns();
        for (int i = 0; i < active.size(); i++) {
            GraphEdge edge = active.get(i);
            if (edge == null) {
                continue;
            }
            if (edge.getTo() == vertex) {
                Assertions.assertTrue(column == GraphEdge.endYOr(edge, edge.getFrom().getEndRow()));
                break;
            }
            if (i == column) {
                column++;
            }
        }
        vertex.setEndRow(column);
    }

    /**
     * The column is the largest of the end row and every active edge's offset at this vertex.
     */
    private static void updateLevel(LayoutInfo vertexHolder) {
        int h = vertexHolder.getEndRow();
        for (GraphEdge activeEdge : (Iterable<GraphEdge>) vertexHolder.getActive()) {
            h = Math.max(h, activeEdge.offsetAt(vertexHolder));
        }
        vertexHolder.setColumn(h);
    }

    /**
     * Moves only the first edge into the vertex, scanning left to right, to the target column; if
     * it already sits there, nothing changes.
     */
    private static void reserveTrack(LayoutInfo vertex,
                                     int column,
                                     ConnectorColumns tracks) {
        List<GraphEdge> columns = tracks.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            GraphEdge edge = columns.get(i);
            if (edge != null && edge.getTo() == vertex) {
                if (i == column) {
                    break;
                }

                tracks.moveConnector(edge, column, false);
                break;
            }
        }
    }

    /**
     * Frees the column only when it lies inside the list, is occupied, and no edge into the vertex
     * is met before the scan returns.
     */
    private static void releaseSlot(LayoutInfo vertex, int column, ConnectorColumns tracks) {
        List<GraphEdge> columns = tracks.getColumns();
        if (column >= columns.size()) {
            return;
        }
        for (int i = 0; i < columns.size(); i++) {
            GraphEdge edge = columns.get(i);
            if (edge == null) {
                if (i == column) {
                    return;
                }
            } else if (edge.getTo() == vertex) {
                return;
            }
        }
        tracks.freeColumn(column);
    }

    /**
     * Keys each column edge by the parent it ends at, skipping empty slots and edges from the
     * previous vertex. Matching uses identity, not equals.
     */
    private static MultiMap<Object, GraphEdge>
    groupEdgesByNode(LayoutInfo vertexHolder,
                     List<Object> parents, List<GraphEdge> edges) {
        MultiMap<Object, GraphEdge> mmap = MultiMap.newSetMultimap();
        for (Object parent : parents) {
            for (GraphEdge edge : edges) {
                if (edge == null) continue;
                Object from = edge.getFromValue();
                Object to = edge.getToValue();
                if (from != vertexHolder.getValue() && to == parent) {
                    mmap.put(to, edge);
                }
            }
        }
        return mmap;
    }

}
