/*
 * Tracks which connector occupies each graph column for one LayoutInfo, with null marking a free
 * column. create seeds the columns from the LayoutInfo's active connectors that have no parent;
 * callers then stop, start, move and extend connectors and compact the result. A working list
 * changes in place, while a snapshot of the starting columns stays fixed for lane lookups, and
 * getColumns returns a read-only view of the working list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConnectorColumns {
  private static final Logger2 logger = Log.getLogger("sc.vcs.loggraph.layout");

  private final List originalColumns;
  private final List columns;
  private final List readOnlyColumns;
  private final LayoutInfo graph;
  private final boolean forkRightMost;

  /**
   * Each parent-less connector goes in the column given by its last point's getRow(), with nulls
   * as padding: connectors ending at 0 and 2 give [c0, null, c2]. A connector with no points
   * throws BugException, and two connectors claiming one column fail the assertion.
   */
  public static ConnectorColumns create(LayoutInfo graph, boolean forkRightMost) {
    List columns = new ArrayList();
    Iterator iterator = graph.getActive().iterator();

    while(true) {
      while(true) {
        GraphEdge conn;
        do {
          if (!iterator.hasNext()) {
            return new ConnectorColumns(columns, graph, forkRightMost);
          }

          conn = (GraphEdge)iterator.next();
        } while(conn.getParent() != null);

        List edges = conn.getPoints();
        if (edges.size() <= 0) {
          throw new BugException();
        }

        int columnIdx = ((PathSegment)edges.getLast()).getRow();

        while(columns.size() <= columnIdx) {
          columns.add((Object)null);
        }

        GraphEdge x = (GraphEdge)columns.get(columnIdx);
        Assertions.assertTrue(x == null);
        columns.set(columnIdx, conn);
      }
    }
  }

  /**
   * The two lists are separate copies, so later placement never alters the snapshot that
   * startConnector searches; readOnlyColumns is a view of columns, not a copy.
   */
  private ConnectorColumns(List columns, LayoutInfo graph, boolean forkRightMost) {
    this.graph = graph;
    this.originalColumns = new ArrayList(columns);
    this.columns = new ArrayList(columns);
    this.readOnlyColumns = Collections.unmodifiableList(this.columns);
    this.forkRightMost = forkRightMost;
  }

  public List<GraphEdge> getColumns() {
    return this.readOnlyColumns;
  }

  public List copyColumns() {
    return new ArrayList(this.columns);
  }

  /**
   * Nulls the connector's column without shifting the others, and the connector must be present.
   * Only when it targets another commit and compactColumnsLater is true does it gain a line and a
   * down arrow to its end column at this graph's start row.
   */
  public void stopConnector(@NotNull GraphEdge conn, boolean compactColumnsLater) {
    if (conn == null) {
      throwNullCheckFailure(0);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Stopping connector " + conn);
    }

    int column = this.columns.indexOf(conn);
    Assertions.assertTrue(column >= 0);
    this.columns.set(column, (GraphEdge)null);
    if (conn.getTo() == this.graph || !compactColumnsLater) {
      return;
    }

    int endY = Assertions.requireNotNull(GraphEdge.endYOr(conn, conn.getFrom().getEndRow()));
    int nextRow = this.graph.getStartRow();
    conn.lineTo(nextRow, endY, LabelPosition.BOTTOM);
    conn.arrowDownTo(nextRow, endY, LabelPosition.BOTTOM);
  }

  /**
   * Indexes past the end count as not free.
   */
  public boolean isColumnFree(int column) {
    return column < this.columns.size() && this.columns.get(column) == null;
  }

  /**
   * An occupied column gets a null inserted before its connector, and insertAt then drops the
   * first gap further right: [A, B, null, C] with column 0 becomes [null, A, B, C].
   */
  public void freeColumn(int column) {
    if (logger.isDebugEnabled()) {
      logger.debug("Free first column");
    }

    if (this.columns.size() <= column || (GraphEdge)this.columns.get(column) != null) {
      this.insertAt((GraphEdge)null, column);
    }
  }

  /**
   * A source that already owns a connector here is a fork and goes to placeNewConnector. Otherwise
   * it tries the column of the original connector that led into the source, so that lane
   * continues; failing that, placeConnector decides.
   */
  public GraphEdge startConnector(@NotNull GraphEdge conn, @Nullable Integer preferredColumn) {
    if (conn == null) {
      throwNullCheckFailure(1);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Starting connector " + conn);
    }

    if (findBySource(conn.getFrom(), this.columns) != null) {
      this.placeNewConnector(conn);
      return conn;
    } else {
      GraphEdge prevConn = findByLane(conn.getFrom(), this.originalColumns);
      if (prevConn != null && tryPlaceInColumn(conn, prevConn, preferredColumn)) {
        return conn;
      } else {
        this.placeConnector(conn, preferredColumn);
        return conn;
      }
    }
  }


  /**
   * With replace and a free in-range preferred column, the old slot is nulled so other columns
   * keep their indexes: [A, conn, null, B] moved to 2 gives [A, null, conn, B]. Otherwise the
   * connector is removed, which shifts later columns left, before it is placed.
   */
  public void moveConnector(@NotNull GraphEdge conn, @NotNull Integer preferredColumn, boolean replace) {
    if (conn == null) {
      throwNullCheckFailure(2);
    }

    if (preferredColumn == null) {
      throwNullCheckFailure(3);
    }

    int column;
    if (preferredColumn < this.columns.size() && this.columns.get(preferredColumn) == null && replace) {
      column = this.columns.indexOf(conn);
      Assertions.assertTrue(column >= 0);
      this.columns.set(column, (GraphEdge)null);
    } else {
      Assertions.assertTrue(this.columns.remove(conn));
    }

    this.placeConnector(conn, preferredColumn);
  }

  /**
   * Scans all but the last column for runs of nulls; a null at maxCompactColumn resets the run
   * instead of extending it. Once a run exceeds maxEmptyColumns, it is removed whole, every later
   * null run is removed as soon as it starts, and trailing nulls are trimmed at the end. With
   * maxEmptyColumns 1, [A, null, null, B, null, C] becomes [A, B, null, C], then [A, B, C].
   */
  public void compactColumns(@Nullable Integer maxCompactColumn, int maxEmptyColumns) {
    if (logger.isDebugEnabled()) {
      logger.debug("Compacting columns");
    }

    int emptyCols = 0;
    int emptyColStart = -1;
    boolean removeEmpty = false;

    int i;
    for(i = 0; i < this.columns.size() - 1; ++i) {
      GraphEdge conn = (GraphEdge)this.columns.get(i);
      if (conn == null && (maxCompactColumn == null || maxCompactColumn != i)) {
        if (emptyCols == 0) {
          emptyColStart = i;
        }

        ++emptyCols;
        if (removeEmpty || emptyCols > maxEmptyColumns) {
          i = emptyColStart;
          removeEmpty = true;

          while(i < this.columns.size() && this.columns.get(i) == null) {
            this.columns.remove(i);
          }

          emptyCols = 0;
          emptyColStart = -1;
        }
      } else {
        emptyCols = 0;
      }
    }

    while(this.columns.size() > 0 && this.columns.getLast() == null) {
      this.columns.removeLast();
    }

  }

  @Nullable
  public GraphEdge findConnector(@NotNull LayoutInfo commit) {
    if (commit == null) {
      throwNullCheckFailure(4);
    }

    return findByLane(commit, this.columns);
  }

  @NotNull
  public List<GraphEdge> connectorsOf(LayoutInfo commit) {
    List ret = new ArrayList();
    Iterator iterator = this.columns.iterator();

    while(iterator.hasNext()) {
      GraphEdge conn = (GraphEdge)iterator.next();
      if (conn != null && conn.getTo() == commit) {
        ret.add(conn);
      }
    }

    if (ret == null) {
      throwNullCheckFailure(5);
    }

    return ret;
  }

  @Nullable
  public Integer columnOf(@NotNull GraphEdge conn) {
    if (conn == null) {
      throwNullCheckFailure(6);
    }

    int i = 0;

    for(int to = this.columns.size(); i < to; ++i) {
      if ((GraphEdge)this.columns.get(i) == conn) {
        return i;
      }
    }

    return null;
  }

  /**
   * Adds one row of path to each connector, ending at row + 1 in its current column i. A connector
   * whose last point's getColumn() is below this row, or whose path ends in a down arrow, restarts
   * there with a jump and an up arrow. One whose end column equals i goes straight down. Any other
   * connector bends in with a curve, first drawing a line to its end column when its last point is
   * in TOP mode.
   */
  public void extendConnectors() {
    if (logger.isDebugEnabled()) {
      logger.debug("Extend connectors for " + this.graph.getValue());
    }

    for(int i = 0; i < this.columns.size(); ++i) {
      GraphEdge conn = (GraphEdge)this.columns.get(i);
      if (conn != null) {
        int row = this.graph.getStartRow();
        int endY = GraphEdge.endYOr(conn, conn.getFrom().getEndRow());
        List points = conn.getPoints();
        if (isPastColumn(points, row)) {
          conn.jumpTo(row + 1, i, LabelPosition.TOP);
          conn.arrowUpTo(row + 1, i, LabelPosition.TOP);
        } else if (endY == i) {
          conn.lineTo(row + 1, i, LabelPosition.TOP);
        } else {
          if (points.size() > 0) {
            PathSegment last = (PathSegment)points.getLast();
            Assertions.assertTrue(last.getColumn() == row);
            if (last.getMode() == LabelPosition.TOP) {
              conn.lineTo(row, endY, LabelPosition.BOTTOM);
            }
          }

          conn.curveTo(row + 1, i, LabelPosition.TOP);
        }
      }
    }

  }

  /**
   * With a preference, it pads with nulls up to that index and takes it, inserting when the slot
   * is occupied so the occupant shifts right. Without one, it takes the left-most free column or
   * appends. A preference of 10000 or more fails the assertion.
   */
  private int placeConnector(@NotNull GraphEdge conn, @Nullable Integer preferredColumn) {
    if (conn == null) {
      throwNullCheckFailure(7);
    }

    int i;
    if (preferredColumn != null) {
      Assertions.assertTrueStrict(preferredColumn < 10000, "preferredColumn < 10000, but is " + preferredColumn);
      i = preferredColumn;

      for(int col = i; col >= this.columns.size(); this.columns.add((Object)null)) {
      }

      if (this.columns.get(i) == null) {
        this.columns.set(i, conn);
      } else {
        this.insertAt(conn, i);
      }

      return i;
    } else {
      i = 0;

      for(int to = this.columns.size(); i < to; ++i) {
        if (this.columns.get(i) == null) {
          this.columns.set(i, conn);
          return i;
        }
      }

      this.columns.add(conn);
      return this.columns.size() - 1;
    }
  }

  /**
   * Uses the end column of the connector that led into the source. Without a preference, that
   * column is taken only if it is free; with one, conn is inserted at the preference, capped at
   * the list size, whatever the end column holds. Returns false and changes nothing when the end
   * column is past the list, or is occupied and no preference is given.
   */
  private boolean tryPlaceInColumn(GraphEdge conn, GraphEdge prevConn, @Nullable Integer preferredColumn) {
    int endY = GraphEdge.endYOr(prevConn, prevConn.getFrom().getEndRow());
    if (endY < this.columns.size()) {
      GraphEdge connAtEndY = (GraphEdge)this.columns.get(endY);
      if (preferredColumn == null && connAtEndY == null) {
        this.columns.set(endY, conn);
        return true;
      }

      if (preferredColumn != null) {
        int columnIdx = Math.min(preferredColumn, this.columns.size());
        this.insertAt(conn, columnIdx);
        return true;
      }
    }

    return false;
  }

  // Places the connector next to the right-most connector with the same source.
  private int placeNewConnector(GraphEdge conn) {
    GraphEdge major;
    int row;
    if (this.forkRightMost) {
      this.columns.add(conn);
      return this.columns.size() - 1;
    }

    int size = this.columns.size();
    // The first sibling found from the right is used; its free left neighbour comes first, then a
    // free right neighbour, then an insert when the right neighbour's end column is at most i + 1,
    // else an append. No sibling means BugException, which startConnector avoids by calling
    // findBySource first.
    for(int i = size - 1; i >= 0; --i) {
      major = (GraphEdge)this.columns.get(i);
      if (major != null && major.getFrom() == conn.getFrom()) {
        if (i > 0 && this.columns.get(i - 1) == null) {
          this.columns.set(i - 1, conn);
          return i - 1;
        }

        if (i < size - 1) {
          GraphEdge next = (GraphEdge)this.columns.get(i + 1);
          if (next == null) {
            this.columns.set(i + 1, conn);
            return i + 1;
          }

          row = GraphEdge.endYOr(next, next.getFrom().getEndRow());
          if (row <= i + 1) {
            this.insertAt(conn, i + 1);
            return i + 1;
          }
        }

        this.columns.add(conn);
        return this.columns.size() - 1;
      }
    }

    throw new BugException();
  }

  // Inserts at the index and removes the first free column after it, if any.
  private void insertAt(@Nullable GraphEdge connector, int index) {
    // index must not exceed the size. Inserting X at 1 into [A, B, null, C] gives [A, X, B, C];
    // with no null to the right, the list grows by one.
    this.columns.add(index, connector);

    for(int i = index + 1; i < this.columns.size(); ++i) {
      if (this.columns.get(i) == null) {
        this.columns.remove(i);
        break;
      }
    }

  }

  /**
   * Both lookups skip nulls and compare by identity, findByLane against the target and
   * findBySource against the source.
   */
  @Nullable
  private static GraphEdge findByLane(LayoutInfo commit, List columns) {
    Iterator iterator = columns.iterator();

    GraphEdge conn;
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      conn = (GraphEdge)iterator.next();
    } while(conn == null || conn.getTo() != commit);

    return conn;
  }

  @Nullable
  private static GraphEdge findBySource(LayoutInfo source, List columns) {
    Iterator iterator = columns.iterator();

    GraphEdge conn;
    do {
      if (!iterator.hasNext()) {
        return null;
      }

      conn = (GraphEdge)iterator.next();
    } while(conn == null || conn.getFrom() != source);

    return conn;
  }

  /**
   * An empty path is never past; otherwise this is true when the last point's getColumn() is below
   * row or the path ends in a down arrow.
   */
  private static boolean isPastColumn(List segments, int row) {
    if (segments.isEmpty()) {
      return false;
    } else {
      PathSegment last = (PathSegment)segments.getLast();
      return last.getColumn() < row || last.getType() == SegmentType.ARROW_DOWN;
    }
  }

  /**
   * Index 5 reports a null return as IllegalStateException; the other indexes throw
   * IllegalArgumentException naming zero-based argument "1" for index 3 and "0" otherwise.
   */
  private static void throwNullCheckFailure(int index) {
    String format;
    switch(index) {
      case 5:
        format = "@NotNull method must not return null";
        break;
      default:
        format = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] args;
    switch(index) {
      case 5:
        args = new Object[0];
        break;
      default:
        args = new Object[1];
    }

    switch(index) {
      case 3:
        args[0] = "1";
        break;
      case 5:
        break;
      default:
        args[0] = "0";
    }

    String message = String.format(format, args);
    RuntimeException exception;
    switch(index) {
      case 5:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
