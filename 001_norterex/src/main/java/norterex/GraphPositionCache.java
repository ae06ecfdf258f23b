/*
 * Indexes rows of a LineTextEditor model by node and edge. rebuild walks the rows once, recording
 * for each NodeListEntry the half-open row range it covers, plus each row's LaneSegment list and
 * each segment's absolute start and end offsets. Lookups return null for unknown keys, and the
 * *Value variants return Integer.MIN_VALUE instead, which isPresent tests for. setModel must be
 * called before rebuild, and removeRow shifts later ranges in place instead of rebuilding.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GraphPositionCache {
  /**
   * True for any value except the MIN_VALUE sentinel returned by the *Value getters.
   */
  public static boolean isPresent(int value) {
    return value != Integer.MIN_VALUE;
  }

  private final Map startIndexes = new HashMap<>();
  private final Map endIndexes = new HashMap<>();
  private final Map edgeStarts = new HashMap<>();
  private final Map edgeEnds = new HashMap<>();
  private final Map edgesByRow = new HashMap<>();
  private LineTextEditor model;

  protected GraphPositionCache() {
  }

  final void setModel(@NotNull LineTextEditor model) {
    this.model = model;
  }

  /**
   * Every map is cleared first, so the cache reflects only the model's current rows.
   */
  public final void rebuild() {
    startIndexes.clear();
    endIndexes.clear();
    edgeStarts.clear();
    edgeEnds.clear();
    edgesByRow.clear();

    TreeNode2 rootEntry = (TreeNode2)model.getRow(0);
    // A model whose row 0 is null leaves the cache empty.
    if (rootEntry == null) {
      return;
    }

    NodeListEntry root = (NodeListEntry)rootEntry.getValue();
    int row = 0;

    // Each node covers a contiguous run of rows.
    for (NodeListEntry s : (Iterable<NodeListEntry>)root.getOwner()) {
      // E.g. A on rows 0 to 2 and B on rows 3 and 4 give A start 0 end 3 and B start 3 end 5.
      startIndexes.put(s, row);

      while (row != model.getRowCount()) {
        TreeNode2 entry = (TreeNode2)this.model.getRow(row);
        if (entry.getValue() != s) {
          break;
        }

        List edges = entry.getChildren();
        // Rows without children record no edges, so getEdges returns null for them.
        if (edges != null) {
          edgesByRow.put(row, edges);

          int rowOffset = this.model.getLineStartOffset(row);

          for (LaneSegment edge : (List<LaneSegment>)edges) {
            // Segment positions are relative to their row; adding the row's line start offset
            // makes them document offsets, e.g. line start 120 plus segment start 4 gives 124.
            edgeStarts.put(edge, rowOffset + edge.getStart());
            edgeEnds.put(edge, rowOffset + edge.getEnd());
          }
        }

        ++row;
      }

      endIndexes.put(s, row);
    }
  }

  @Nullable
  public final Integer getStart(@Nullable NodeListEntry s) {
    return (Integer)startIndexes.get(s);
  }

  public final int getStartValue(@Nullable NodeListEntry s) {
    return GraphPositionCache.valueOrMin(getStart(s));
  }

  @Nullable
  public final Integer getEnd(@Nullable NodeListEntry s) {
    return (Integer)endIndexes.get(s);
  }

  public final int getEndValue(@Nullable NodeListEntry s) {
    return GraphPositionCache.valueOrMin(getEnd(s));
  }

  @Nullable
  public final Integer getEdgeStart(@Nullable LaneSegment edge) {
    return (Integer)edgeStarts.get(edge);
  }

  public final int getEdgeStartValue(@Nullable LaneSegment edge) {
    return GraphPositionCache.valueOrMin((Integer)edgeStarts.get(edge));
  }

  @Nullable
  public final Integer getEdgeEnd(@Nullable LaneSegment edge) {
    return (Integer)edgeEnds.get(edge);
  }

  public final int getEdgeEndValue(@Nullable LaneSegment edge) {
    return GraphPositionCache.valueOrMin((Integer)edgeEnds.get(edge));
  }

  @Nullable
  public final List getEdges(int row) {
    return (List)edgesByRow.get(row);
  }

  public final boolean isEmpty() {
    // Starts and ends are always added and removed in pairs, so the two maps match in size.
    Assertions.assertTrue(startIndexes.size() == endIndexes.size());
    return startIndexes.isEmpty();
  }

  public final int span(@Nullable NodeListEntry s) {
    if (s == null) {
      return 0;
    }

    Integer start = (Integer)startIndexes.get(s);
    Integer end = (Integer)endIndexes.get(s);
    // End is exclusive, so the span is the number of rows covered; unknown entries give 0.
    return start != null && end != null ? end - start : 0;
  }

  @Nullable
  public final NodeListEntry findPrevious(@Nullable NodeListEntry s) {
    if (s == null) {
      return null;
    }

    // Only a neighbour that lookupPresent accepts is returned; otherwise the result is null.
    return lookupPresent(s.getPrevious());
  }

  @Nullable
  public final NodeListEntry findNext(@Nullable NodeListEntry s) {
    if (s == null) {
      return null;
    }

    return lookupPresent(s.getNext());
  }

  public final boolean contains(@Nullable NodeListEntry s) {
    return lookupPresent(s) != null;
  }

  /**
   * rowCount is the entry's new row count; the difference from its old span moves every later
   * entry that is still recorded.
   */
  public final void removeRow(@NotNull NodeListEntry entry, int rowCount) {
    int oldSpan = span(entry);
    // E.g. an old span of 3 and rowCount 1 give diff -2, so a later entry at 5 to 7 moves to 3 to
    // 5.
    int diff = rowCount - oldSpan;

    // The entry's own indexes are dropped whatever the difference, so contains reports false for
    // it afterwards.
    startIndexes.remove(entry);
    endIndexes.remove(entry);

    if (diff == 0) {
      return;
    }

    for (NodeListEntry s = entry.getNext(); s != null; s = s.getNext()) {
      Integer start = (Integer)startIndexes.get(s);
      if (start != null) {
        int newStart = start + diff;
        int end = (Integer)endIndexes.get(s);
        startIndexes.put(s, newStart);
        endIndexes.put(s, end + diff);
      }
    }
  }

  @Nullable
  private NodeListEntry lookupPresent(@Nullable NodeListEntry entry) {
    if (entry == null) {
      return null;
    }

    Integer start = (Integer)startIndexes.get(entry);
    Integer end = (Integer)endIndexes.get(entry);
    // An entry is returned only when both indexes are recorded and they are equal.
    return start != null && end != null && start.intValue() == end.intValue() ? entry : null;
  }

  private static int valueOrMin(@Nullable Integer value) {
    return value != null ? value : Integer.MIN_VALUE;
  }
}
