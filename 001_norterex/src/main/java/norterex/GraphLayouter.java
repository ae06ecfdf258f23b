/*
 * Assigns each timeline item a start row, end row and column, and routes connector edges between
 * items row by row, tracking which connectors occupy which columns. layout walks the items in list
 * order. For every row after the first, it builds a ConnectorColumns view from the previous row's
 * LayoutInfo and runs a fixed sequence: retire and defer connectors, create connectors to the
 * previous item's parents, settle the current item's column, compact, then rebuild the current
 * row's active connectors. Rows pass state to each other through each LayoutInfo's active and
 * inactive connector sets, rankings and rows, so the steps must run in the shown order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphLayouter {
  private static final Logger2 LOG = Log.getLogger("sc.log.graph");
  private static final Logger2 STATISTICS_LOG = Log.getLogger("sc.log.graph.statistics");
  // Result used when no new column has been determined.
  private static final NullablePair UNSET = new NullablePair(false, null);
  private final LayoutContext graph;
  private final GraphLayoutSettings settings;
  private final ConnectorHints positions;
  /**
   * Sorts deferred connectors before they are restarted in placeDeferredConnectors.
   */
  private final Comparator order;
  @Nullable
  private final GraphDebugDumper listener;
  /**
   * Row offset applied to the start and end rows of connectors that exceed the column limit in
   * createConnectors.
   */
  private final int spacing;
  /**
   * Counts every notifyListener call, even with no listener, so dumped event numbers reflect the
   * full sequence.
   */
  private int eventCount;

  public GraphLayouter(@NotNull LayoutContext graph, @NotNull GraphLayoutSettings settings, @NotNull ConnectorHints positions, @Nullable GraphDebugDumper listener) {
    this.settings = settings;
    this.positions = positions;
    this.graph = graph;
    this.order = new EdgeComparator(graph);
    this.listener = listener;
    this.spacing = settings.getPadding();
  }

  /**
   * Requires a timeline with nothing placed and no start rows set. Start rows are first assigned
   * from list order (item i gets row i), then items are processed in that order so each row can
   * read the previous row's finished state.
   */
  public void layout(@NotNull Timeline timeline) {
    List list = timeline.getItems();
    Set set = collectNodeKeys(list);
    this.notifyListener("initialization", timeline, null);

    Assertions.assertTrue(timeline.getPlaced().isEmpty());

    for (Object next : timeline.getItems()) {
      Assertions.assertTrue(!((VertexHolder)next).getLayoutInfo().hasStartRow());
    }

    // The placed count and clock are sampled so the statistics log can report lines laid out and
    // time taken.
    int prevCount = timeline.getPlaced().size();
    long prevTime = System.currentTimeMillis();
    int n = list.size();

    for(int i = 0; i < n; ++i) {
      ((VertexHolder)list.get(i)).getLayoutInfo().setStartRow(i);
    }

    n = list.size();

    for(int i = 0; i < n; ++i) {
      VertexHolder holder = (VertexHolder)list.get(i);
      LayoutInfo vertex = holder.getLayoutInfo();
      this.setInitialPosition(vertex);
      // Column hint for this item: the end row on the first row, otherwise the lowest slot
      // resolveRowIndex may pick when no connector ends here.
      Integer maxCol = positions.getMaxColumn(vertex.getValue());
      // The first row has no previous row and so no connector columns; its end row comes straight
      // from the hint, or 0.
      if (i == 0) {
        this.connectChildren(vertex, i);
        vertex.setEndRow(maxCol != null ? maxCol : 0);
        this.updateExtent(vertex);
        timeline.markPlaced(holder);
      } else {
        LayoutInfo prev = ((VertexHolder)list.get(i - 1)).getLayoutInfo();
        if (LOG.isTraceEnabled()) {
          LOG.trace("Layouting line " + i + ": activeConnectors=" + prev.getActive().size() + ";inactiveConnectors=" + prev.getInactive().size());
        }

        // Deferred connectors are carried down each row until placeDeferredConnectors restarts
        // them; prev's copy is cleared at the end of this row.
        this.inheritInactiveConnectors(vertex, prev);
        // Columns are rebuilt from the previous row's state each row; the steps below mutate this
        // view and both LayoutInfos, so their order matters.
        ConnectorColumns columns = ConnectorColumns.create(prev, this.settings.isForkRightMost());
        this.moveConnectorsToInactive(prev, vertex, columns);
        ConnectorSplit split = this.createConnectors(prev, columns, set);
        this.alignFirstChild(prev, columns);
        this.connectChildren(vertex, i);
        // Detaching runs after connectChildren and before mapping, and the detached connectors are
        // reattached only after the active set is rebuilt below.
        List detached = this.detachExtraConnectors(vertex, columns);
        ConnectorMapping mapping = this.mapConnectors(split, prev, vertex, columns);
        // A first value of true means a column was decided; the second value is still null when
        // findColumnFor moved a connector rather than naming an empty column, and nextFreeRow then
        // gets null.
        NullablePair p = this.resolveColumn(prev, vertex, columns);
        Integer start;
        if ((Boolean)p.first) {
          start = (Integer)p.second;
        } else {
          start = null;
        }

        start = this.nextFreeRow(vertex, columns, start);
        columns.compactColumns(start, this.settings.getColumnWidth());
        this.placeDeferredConnectors(vertex, columns);
        columns.extendConnectors();
        // The end row comes from connectors already aimed at this item, or else the first empty
        // slot at or above the column hint.
        vertex.setEndRow(resolveRowIndex(vertex, columns, maxCol));
        // The active set is rebuilt from the final columns, discarding whatever it held;
        // transferred and reattached connectors must therefore be added after this.
        vertex.getActive().clear();
        Iterator col = columns.getColumns().iterator();

        while(col.hasNext()) {
          Object c = col.next();
          if (c != null) {
            vertex.getActive().add((GraphEdge)c);
          }
        }

        this.transferConnectors(prev, vertex, columns, mapping);
        this.reattachConnectors(prev, vertex, columns, detached);
        this.updateExtent(vertex);
        // prev's connector counts are reported before its inactive set is cleared.
        this.notifyListener("row-done", timeline, prev);
        timeline.markPlaced(holder);
        prev.clearInactive();
      }
    }

    int placedCount = timeline.getPlaced().size();
    long endTime = System.currentTimeMillis();
    // The lambda builds the message only when logged; placedCount minus prevCount is the number of
    // lines placed by this call.
    Stopwatch.logElapsed(prevTime, endTime, () -> {
      return "layouting of " + (placedCount - prevCount) + " lines";
    }, STATISTICS_LOG);
  }

  /**
   * Only parents with no start row, or one after this row, get their ranking override set from the
   * min-column hint and receive this item's ranking; the first parent in list order is propagated
   * with the flag true.
   */
  private void connectChildren(LayoutInfo vertex, int row) {
    int rank = vertex.getRanking().getValue();
    List edges = this.graph.parentsOf(vertex.getValue());

    for(int i = 0; i < edges.size(); ++i) {
      Object parent = edges.get(i);
      LayoutInfo parentInfo = this.graph.infoOf(parent);
      if (!parentInfo.hasStartRow() || parentInfo.getStartRow() > row) {
        Ranking ranking = parentInfo.getRanking();
        ranking.setOverride(this.positions.getMinColumn(parent));
        vertex.getRanking().propagate(ranking, rank, i == 0);
      }
    }

  }

  private void setInitialPosition(LayoutInfo vertex) {
    vertex.getRanking().setOverride(this.positions.getMinColumn(vertex.getValue()));
  }

  private void inheritInactiveConnectors(LayoutInfo vertex, LayoutInfo prev) {
    vertex.getInactive().addAll(prev.getInactive());
  }

  /**
   * Stops the connector found for prev. Then each of prev's active connectors whose minY equals
   * prev's start row has its column stopped and moves to the current row's inactive set;
   * createConnectors gives overflowing connectors such a minY, so this is where they pause.
   */
  private void moveConnectorsToInactive(LayoutInfo prev, LayoutInfo vertex, ConnectorColumns columns) {
    GraphEdge connector = columns.findConnector(prev);
    if (connector != null) {
      columns.stopConnector(connector, true);
    }

    int row = prev.getStartRow();
    Iterator it = prev.getActive().iterator();

    while(it.hasNext()) {
      Object c = it.next();
      Integer y = ((GraphEdge)c).getMinY();
      if (y != null && y == row) {
        columns.stopConnector((GraphEdge)c, true);
        vertex.getActive().remove(c);
        vertex.getInactive().add(c);
      }
    }

  }

  /**
   * Sorts prev's parents by ranking and starts a new connector for each parent with no straight
   * connector grouped under it, plus the first parent when aligning right. Parents that already
   * have one are returned as remaining for mapConnectors to reuse.
   */
  private ConnectorSplit createConnectors(LayoutInfo prev, ConnectorColumns columns, Set set) {
    Object value = prev.getValue();
    List parents = CollectionUtils.sortedCopy(this.graph.parentsOf(value), (a, b) -> {
      return Comparators.compareInts(this.graph.infoOf(a).getRanking().getValue(), this.graph.infoOf(b).getRanking().getValue());
    });
    if (parents.isEmpty()) {
      return new ConnectorSplit(Collections.emptyList(), Collections.emptyMap());
    } else {
      // Groups are built before any new connector starts, so they hold only connectors already in
      // the columns.
      Map groups = groupConnectorsByTarget(prev, parents, columns.getColumns());
      List first = new ArrayList();
      if (this.settings.isAlignRight()) {
        first.add(parents.getFirst());
      }

      Iterator it = parents.iterator();

      // The do-while skips each parent whose grouped connectors include a straight one; once the
      // iterator runs out, the new connectors are created and the method returns.
      while(true) {
        Object parent;
        boolean hasStraight;
        do {
          if (!it.hasNext()) {
            it = first.iterator();

            while(it.hasNext()) {
              parent = it.next();
              LayoutInfo parentInfo = this.graph.infoOf(parent);
              boolean wide = set.contains(parentInfo.getValue());
              // Parents outside this timeline use the key count as their start row instead of a
              // real row.
              int startRow = wide ? parentInfo.getStartRow() : set.size();
              // E.g. prev at row 3, maxColumns 10, wide parent at row 50, spacing 2: 50 >= 13
              // overflows, so the connector is not straight, pauses at row 5 and is restarted at
              // row 48.
              boolean overflow = startRow >= prev.getStartRow() + this.settings.getMaxColumns();
              GraphEdge connector = this.createConnector(prev, parentInfo, !overflow);
              if (overflow) {
                connector.setMinY(prev.getStartRow() + this.spacing);
                if (wide) {
                  connector.setMaxY(parentInfo.getStartRow() - this.spacing);
                }
              }

              // The connector starts at the parent's max-column hint, which may be null.
              columns.startConnector(connector, this.positions.getMaxColumn(parentInfo.getValue()));
              prev.getActive().add(connector);
            }

            List pending = new ArrayList(parents);
            // Parents that got a new connector are removed; the rest already have a straight
            // connector to reuse.
            pending.removeAll(first);
            return new ConnectorSplit(pending, groups);
          }

          parent = it.next();
          hasStraight = false;
          List items = (List)groups.get(parent);
          if (items != null) {
            Iterator itemIt = items.iterator();

            while(itemIt.hasNext()) {
              GraphEdge p = (GraphEdge)itemIt.next();
              hasStraight |= p.isStraight();
            }
          }
        } while(hasStraight);

        if (!first.contains(parent)) {
          first.add(parent);
        }
      }
    }
  }

  /**
   * For each remaining parent, picks the leftmost straight connector that has a column;
   * requireNotNull means each remaining parent must have one. Connectors to a parent other than
   * the current item are marked blocked by prev and the current row.
   */
  private ConnectorMapping mapConnectors(ConnectorSplit split, LayoutInfo prev, LayoutInfo vertex, ConnectorColumns columns) {
    Map map = new HashMap();

    Iterator it = split.remaining.iterator();

    while(it.hasNext()) {
      Object target = it.next();
      GraphEdge c = Assertions.requireNotNull(this.findBestConnector(columns, (List)split.connectorsByItem.get(target)));
      map.put(target, c);
      if (vertex.getValue() != target) {
        c.markBlocked(prev, vertex);
      }
    }

    return new ConnectorMapping(split.remaining, map);
  }

  @Nullable
  private GraphEdge findBestConnector(@NotNull ConnectorColumns columns, @NotNull List connectors) {
    GraphEdge best = null;
    int bestCol = -1;

    for (GraphEdge c : (List<GraphEdge>) connectors) {
      if (!c.isStraight()) {
        continue;
      }

      Integer col = columns.columnOf(c);
      if (col == null) {
        continue;
      }

      int index = Assertions.requireNotNull(col);
      if (best == null || index < bestCol) {
        best = c;
        bestCol = index;
      }
    }

    return best;
  }

  @NotNull
  private NullablePair resolveColumn(LayoutInfo prev, LayoutInfo vertex, ConnectorColumns columns) {
    // Fixed items first have their parent connectors put into parent order.
    if (this.positions.isFixed(prev.getValue())) {
      this.resolveCrossings(prev, columns);
    }

    for (Object c : columns.getColumns()) {
      if (c != null && ((GraphEdge)c).getTo() == vertex) {
        if (vertex.getRanking().getOverride() != null) {
          return this.findColumnFor(((GraphEdge)c).getFrom(), vertex, columns, null);
        } else {
          return UNSET;
        }
      }
    }

    return this.findColumnFor(null, vertex, columns, null);
  }

  /**
   * Takes the previous row's LayoutInfo. Straight connectors to its first parent that sit right of
   * the column numbered by its end row are moved to that column. The scan stops at the first such
   * connector that starts from this row.
   */
  private void alignFirstChild(LayoutInfo vertex, ConnectorColumns columns) {
    List edges = this.graph.parentsOf(vertex.getValue());
    if (!edges.isEmpty()) {
      Object first = edges.getFirst();
      // Iterates a copy because moveConnector changes the live columns.
      List copy = columns.copyColumns();

      for (Object o : copy) {
        GraphEdge connector = (GraphEdge)o;
        if (connector != null && connector.getTo().getValue() == first) {
          if (connector.getFrom() == vertex) {
            break;
          }

          if (Assertions.requireNotNull(columns.columnOf(connector)) > vertex.getEndRow() && connector.isStraight()) {
            columns.moveConnector(connector, vertex.getEndRow(), true);
          }
        }
      }

    }
  }

  // Reorders connectors until they appear in the same order as the parent list.
  private void resolveCrossings(LayoutInfo prev, ConnectorColumns columns) {
    Object value = prev.getValue();
    List parents = this.graph.parentsOf(value);
    if (parents.size() > 1) {
      boolean moved;
      do {
        moved = false;
        // maxIndex is the highest column seen for earlier parents. A parent's first connector
        // found left of it is moved to maxIndex + 1 and the pass restarts. E.g. parents [A, B]
        // with B at column 0 and A at 2: A sets maxIndex to 2, then B moves to 3.
        int maxIndex = -1;

        for(int i = 0; i < parents.size() && !moved; ++i) {
          Object target = parents.get(i);
          List cols = columns.getColumns();

          for(int c = 0; c < cols.size(); ++c) {
            GraphEdge connector = (GraphEdge)cols.get(c);
            if (connector != null && connector.getToValue() == target) {
              if (c >= maxIndex) {
                maxIndex = c;
              } else {
                columns.moveConnector(connector, maxIndex + 1, true);
                moved = true;
              }
              break;
            }
          }
        }
      } while(moved);
    }

  }

  @NotNull
  private NullablePair findColumnFor(@Nullable LayoutInfo from, @NotNull LayoutInfo to, ConnectorColumns columns, @Nullable Integer baseCol) {
    if (to.getRanking().getPreviousValue() == to.getRanking().getValue()) {
      return UNSET;
    } else {
      int parentRanking = to.getRanking().getValue();
      if (parentRanking == Integer.MAX_VALUE) {
        return UNSET;
      } else {
        List entries = columns.getColumns();
        GraphEdge result = null;
        int resultCol = -1;
        int minAllowed = -1;
        int maxAllowed = Integer.MAX_VALUE;

        for(int i = 0; i < entries.size(); ++i) {
          GraphEdge c = (GraphEdge)entries.get(i);
          if (c != null) {
            if (c.getTo() == to) {
              Assertions.assertTrue(result == null || c.getMinY() != null || result.getMinY() != null || this.settings.isAlignRight());

              // A later match replaces the result when it has no minY while the current one does,
              // or when it starts from the given source.
              if (result == null || c.getMinY() == null && result.getMinY() != null || c.getFrom() == from) {
                resultCol = i;
                result = c;
              }

              Object fromValue = c.getFrom().getValue();
              // For a fixed source with two or more parents, connectors left of c whose source or
              // target is an earlier parent push minAllowed past their column, and maxAllowed is
              // kept at least minAllowed.
              if (this.positions.isFixed(fromValue)) {
                List parents = this.graph.parentsOf(fromValue);
                int parentIndex = parents.indexOf(c.getToValue());
                if (parents.size() >= 2) {
                  Iterator it = columns.getColumns().iterator();

                  while(it.hasNext()) {
                    GraphEdge connector = (GraphEdge)it.next();
                    if (connector != null) {
                      if (connector == c) {
                        break;
                      }

                      int idx = parents.indexOf(connector.getFromValue());
                      if (idx >= 0 && idx < parentIndex) {
                        minAllowed = Math.max(minAllowed, Assertions.requireNotNull(columns.columnOf(connector)) + 1);
                        maxAllowed = Math.max(minAllowed, maxAllowed);
                      }

                      idx = parents.indexOf(connector.getToValue());
                      if (idx >= 0 && idx < parentIndex) {
                        minAllowed = Math.max(minAllowed, Assertions.requireNotNull(columns.columnOf(connector)) + 1);
                        maxAllowed = Math.max(minAllowed, maxAllowed);
                      }
                    }
                  }
                }
              }
            } else {
              // top is the smallest ranking among the source and its blockers.
              int top = c.getFrom().getRanking().getValue();
              Iterator it = c.getBlockers().iterator();

              while(it.hasNext()) {
                LayoutInfo blocker = (LayoutInfo)it.next();
                int value = blocker.getRanking().getValue();
                if (top > value) {
                  top = value;
                }
              }

              // Connectors reaching above the item's ranking must stay left of it; the first one
              // starting below it sets maxAllowed to its column.
              if (top < parentRanking) {
                minAllowed = Math.max(minAllowed, i + 1);
              }

              if (top > parentRanking && maxAllowed == Integer.MAX_VALUE) {
                maxAllowed = i;
              }
            }
          }
        }

        // With no connector to the item, the rightmost empty column within the window is returned;
        // else the column at maxAllowed is freed and returned.
        if (result == null) {
          if (maxAllowed == Integer.MAX_VALUE) {
            return UNSET;
          }

          for(int i = maxAllowed; i >= Math.max(0, minAllowed); --i) {
            if (entries.get(i) == null) {
              return new NullablePair(true, i);
            }
          }

          columns.freeColumn(maxAllowed);
          return new NullablePair(true, maxAllowed);
        } else {
          // freeLeft..freeRight is the run of empty columns around the result's column.
          int freeLeft;
          for(freeLeft = resultCol; freeLeft > 0 && entries.get(freeLeft - 1) == null; --freeLeft) {
          }

          int freeRight;
          for(freeRight = resultCol; freeRight < entries.size() - 1 && entries.get(freeRight + 1) == null; ++freeRight) {
          }

          int target;
          if (baseCol != null) {
            // A base column inside that run needs no move.
            if (freeLeft <= baseCol && baseCol <= freeRight) {
              return UNSET;
            }

            if (minAllowed <= baseCol && baseCol <= maxAllowed) {
              target = baseCol;
            } else {
              if (maxAllowed == Integer.MAX_VALUE) {
                return UNSET;
              }

              target = maxAllowed;
            }
          } else {
            // E.g. ranking 5 with columns [top 3, result, top 8]: minAllowed becomes 1 and
            // maxAllowed 2, so column 1 already fits and the result is UNSET.
            if (minAllowed <= resultCol && (resultCol <= maxAllowed || maxAllowed == Integer.MAX_VALUE)) {
              return UNSET;
            }

            if (minAllowed > maxAllowed) {
              return UNSET;
            }

            if (maxAllowed != Integer.MAX_VALUE) {
              target = maxAllowed;
            } else {
              target = minAllowed;
            }
          }

          // The connector is moved and the ranking saved, so an unchanged ranking returns UNSET on
          // the next call; the pair is true with no column.
          columns.moveConnector(result, target, true);
          to.getRanking().savePrevious();
          return new NullablePair(true, (Integer)null);
        }
      }
    }
  }

  @Nullable
  private Integer nextFreeRow(LayoutInfo vertex, ConnectorColumns columns, @Nullable Integer defaultIndex) {
    if (defaultIndex != null) {
      return defaultIndex;
    } else if (this.graph.parentsOf(vertex.getValue()).size() < 2) {
      return null;
    } else {
      GraphEdge connector = columns.findConnector(vertex);
      if (connector == null) {
        return null;
      } else {
        Integer stored = columns.columnOf(connector);
        if (stored == null) {
          return null;
        } else {
          int candidate = stored + 1;
          return !columns.isColumnFree(candidate) ? null : candidate;
        }
      }
    }
  }

  /**
   * Restarts inactive connectors whose maxY equals this row, in EdgeComparator order, each at the
   * index findInsertIndex gives for its target, and drops them from the inactive set.
   */
  private void placeDeferredConnectors(@NotNull LayoutInfo vertex, @NotNull ConnectorColumns columns) {
    List pending = new ArrayList();

    for (GraphEdge c : (Iterable<GraphEdge>) vertex.getInactive()) {
      Integer y = c.getMaxY();
      if (y != null && y == vertex.getStartRow()) {
        pending.add(c);
      }
    }

    if (!pending.isEmpty()) {
      // Sorting fixes the order in which the connectors are started.
      pending = CollectionUtils.sortedCopy(pending, this.order);

      for (GraphEdge c : (List<GraphEdge>) pending) {
        columns.startConnector(c, this.findInsertIndex(c.getTo(), null, columns));
        vertex.getInactive().remove(c);
      }
    }

  }

  /**
   * When several column connectors target this item, keeps the first straight one, or else the
   * first one. It stops the rest with stopConnector(c, false) and returns them for
   * reattachConnectors.
   */
  private List detachExtraConnectors(LayoutInfo vertex, ConnectorColumns columns) {
    List all = columns.connectorsOf(vertex);
    if (all.size() <= 1) {
      return Collections.emptyList();
    } else {
      GraphEdge keep = null;
      Iterator it = all.iterator();

      GraphEdge c;
      while(it.hasNext()) {
        c = (GraphEdge)it.next();
        if (c.isStraight()) {
          keep = c;
          break;
        }
      }

      if (keep == null) {
        keep = (GraphEdge)all.getFirst();
      }

      List detached = new ArrayList();
      it = all.iterator();

      while(it.hasNext()) {
        c = (GraphEdge)it.next();
        if (c != keep) {
          columns.stopConnector(c, false);
          detached.add(c);
        }
      }

      return detached;
    }
  }

  /**
   * For each reused parent, starts a non-straight connector from prev that curves at this row into
   * the column of the chosen connector and is laned under it. Its label defers to that connector's
   * label, except when the target is this item and also prev's first parent.
   */
  private void transferConnectors(LayoutInfo prev, LayoutInfo vertex, @NotNull ConnectorColumns columns, @NotNull ConnectorMapping mapping) {
    List parents = this.graph.parentsOf(prev.getValue());

    for (Object target : mapping.items) {
      GraphEdge parentEdge = Assertions.requireNotNull((GraphEdge)mapping.connectorsByItem.get(target));
      int column = Assertions.requireNotNull(columns.columnOf(parentEdge));
      // createConnector throws if prev's position is not before the target's.
      GraphEdge connector = this.createConnector(prev, this.graph.infoOf(target), false);
      connector.setLaneAndParent(prev.getStartRow(), parentEdge);
      connector.curveTo(vertex.getStartRow(), column, LabelPosition.TOP);
      if (vertex.getValue() != target) {
        connector.getLabel().setOverrider(parentEdge.getLabel());
      } else if (parents.size() < 1 || parents.getFirst() != target) {
        connector.getLabel().setOverrider(parentEdge.getLabel());
      }

      prev.getActive().add(connector);
      vertex.getActive().add(connector);
    }

  }

  /**
   * Each detached connector runs straight to prev's row at its end Y. If it has none, it must
   * start at prev and uses prev's end row instead. It then curves at this row into the column of
   * the connector kept for the same target, so that connector must still be placed.
   */
  private void reattachConnectors(@NotNull LayoutInfo prev, @NotNull LayoutInfo vertex, @NotNull ConnectorColumns columns, @NotNull List detached) {
    Iterator it = detached.iterator();

    while(it.hasNext()) {
      Object c = it.next();
      int startY = GraphEdge.endYOr((GraphEdge)c, -1);
      if (startY == -1) {
        Assertions.assertTrue(prev == ((GraphEdge)c).getFrom());

        startY = prev.getEndRow();
      }

      Assertions.assertTrue(columns.columnOf((GraphEdge)c) == null);

      GraphEdge existing = Assertions.requireNotNull(columns.findConnector(((GraphEdge)c).getTo()));
      int startRow = prev.getStartRow();
      int endRow = vertex.getStartRow();
      int startX = Assertions.requireNotNull(columns.columnOf(existing));
      ((GraphEdge)c).lineTo(startRow, startY, LabelPosition.BOTTOM);
      ((GraphEdge)c).curveTo(endRow, startX, LabelPosition.TOP);
      ((GraphEdge)c).setLaneAndParent(startRow, existing);
      vertex.getActive().add(c);
    }

  }

  /**
   * The column extent is the larger of the end row and the farthest offset any active connector
   * has at this item.
   */
  private void updateExtent(LayoutInfo vertex) {
    int column = vertex.getEndRow();

    for (Object next : vertex.getActive()) {
      column = Math.max(column, ((GraphEdge)next).offsetAt(vertex));
    }

    vertex.setColumn(column);
  }

  /**
   * Requires a position for from, while to may lack one. E.g. positions 7 and 4 throw with the
   * message "7,4", and equal positions also throw.
   */
  private GraphEdge createConnector(LayoutInfo from, LayoutInfo to, boolean straight) {
    long fromPos = Assertions.requireNotNull(this.graph.positionOf(from.getValue()));
    Long toPos = this.graph.positionOf(to.getValue());
    if (toPos != null && fromPos >= toPos) {
      throw new LocalizedException(fromPos + "," + toPos);
    } else {
      return new GraphEdge(from, to, straight);
    }
  }

  /**
   * Walks the columns, keeping min as the ranking of the last seen connector's target and skipping
   * except. It returns at the first connector whose target ranking exceeds the item's, or at an
   * empty slot once the item's ranking is at most min; otherwise it returns the column count. E.g.
   * ranking 4 with targets [2, empty, 6] returns 2.
   */
  private int findInsertIndex(@NotNull LayoutInfo vertex, @Nullable GraphEdge except, @NotNull ConnectorColumns columns) {
    int currentPosition = vertex.getRanking().getValue();
    int min = 0;
    List entries = columns.getColumns();

    int i;
    for(i = 0; i < entries.size(); ++i) {
      GraphEdge c = (GraphEdge)entries.get(i);
      if (c == null) {
        if (currentPosition <= min) {
          return i;
        }
      } else if (c != except) {
        min = c.getTo().getRanking().getValue();
        if (min > currentPosition) {
          return i;
        }
      }
    }

    return i;
  }

  private void notifyListener(String event, Timeline timeline, @Nullable LayoutInfo prev) {
    ++this.eventCount;
    if (this.listener != null) {
      int active = prev != null ? prev.getActive().size() : 0;
      int inactive = prev != null ? prev.getInactive().size() : 0;
      this.listener.dump(event, timeline.getPlaced(), this.eventCount, this.graph, active, inactive);
    }
  }

  /**
   * Values of all timeline items; createConnectors treats parents in this set as wide and uses its
   * size for the others.
   */
  private static Set collectNodeKeys(List items) {
    Set keys = new HashSet();

    VertexHolder holder;
    for (Object item : items) {
      holder = (VertexHolder)item;
      keys.add(holder.getLayoutInfo().getValue());
    }

    return keys;
  }

  /**
   * All connectors to this item must share one end Y, falling back to their source's end row. With
   * none, the first empty slot at or above defaultIndex is taken, or the column count when no such
   * slot exists.
   */
  private static int resolveRowIndex(LayoutInfo vertex, ConnectorColumns columns, @Nullable Integer defaultIndex) {
    Integer computed = null;
    List entries = columns.getColumns();

    for (Object c : entries) {
      if (c != null && ((GraphEdge)c).getTo() == vertex) {
        int endY = GraphEdge.endYOr((GraphEdge)c, ((GraphEdge)c).getFrom().getEndRow());
        if (computed == null) {
          computed = endY;
        } else {
          Assertions.assertTrue(computed.intValue() == endY);
        }
      }
    }

    if (computed != null) {
      return computed;
    } else {
      return findFreeSlot(columns, 0, null, defaultIndex);
    }
  }

  /**
   * Maps each target to the column connectors that point at it and do not start from prev, in
   * column order; all columns are scanned once per target.
   */
  private static Map groupConnectorsByTarget(LayoutInfo prev, List targets, List columns) {
    Map result = new HashMap();
    Iterator it = targets.iterator();

    while(it.hasNext()) {
      Object target = it.next();
      Iterator cols = columns.iterator();

      while(cols.hasNext()) {
        GraphEdge c = (GraphEdge)cols.next();
        if (c != null) {
          Integer startRow = c.getMinY();
          Integer endRow = c.getMaxY();
          // Skip connectors that are interrupted at the previous row.
          if (startRow == null || startRow > prev.getStartRow() || endRow != null && endRow <= prev.getStartRow()) {
            Object fromValue = c.getFromValue();
            Object toValue = c.getToValue();
            if (fromValue != prev.getValue() && toValue == target) {
              List pending = (List)result.computeIfAbsent(toValue, (v) -> new ArrayList());
              Assertions.assertTrue(!pending.contains(c));

              pending.add(c);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns the first empty index from start that is neither avoid nor below minimum. If there is
   * none, it returns the column count, plus one when that count equals avoid; e.g. three full
   * columns and avoid 3 give 4.
   */
  private static int findFreeSlot(ConnectorColumns columns, int start, @Nullable Integer avoid, @Nullable Integer minimum) {
    List entries = columns.getColumns();

    int index;
    int count;
    for(index = start; index < entries.size(); ++index) {
      count = index;
      if ((avoid == null || count != avoid) && (GraphEdge)entries.get(index) == null && (minimum == null || count >= minimum)) {
        return index;
      }
    }

    count = index + (avoid != null && index == avoid ? 1 : 0);
    return count;
  }
}
