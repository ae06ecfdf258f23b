/*
 * Stores an edge's route from one LayoutInfo to another as a list of PathSegments ordered by
 * getColumn, with the source's getStartRow and getEndRow acting as the implicit point before the
 * first segment. lineTo, curveTo, jumpTo and the arrow methods append points in nondecreasing
 * getColumn order, merging straight runs and diagonal curves. markBlocked records obstacle
 * vertices, which stop merging and split drawing. columnAt, offsetAt and getArrowAt look up the
 * route at a vertex's start row through lastIndexBefore and findNextIndex, and drawSegments
 * replays it through an EdgePainter and a NodeGrid.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphEdge {
	private final LayoutInfo from;
	private final LayoutInfo to;
	private final boolean straight;
	/**
	 * Route points sorted by getColumn; the binary search in searchIndex and the order checks in
	 * canAppend rely on that order.
	 */
	private final List points;
	private final EdgeLabel label;

	/**
	 * Created on the first markBlocked call; while it is null no column counts as blocked and
	 * paintPoint passes only the source vertex.
	 */
	private GroupIndex obstacles;
	/**
	 * Optional span bounds: setMinY and setMaxY keep minY strictly below maxY, and maxY can only
	 * be set after minY.
	 */
	private Integer minY;
	private Integer maxY;
	/**
	 * Lane and parent are only stored here, and setLaneAndParent writes both together.
	 */
	private Integer lane;
	private GraphEdge parent;

	/**
	 * Takes getRow of the last route point, which is the horizontal position per PathSegment; an
	 * edge with no points yields defaultValue.
	 */
	public static int endYOr(@NotNull final GraphEdge edge, final int defaultValue) {
		final List points = edge.getPoints();
		if (points.isEmpty()) {
			return defaultValue;
		}

		return ((PathSegment) points.getLast()).getRow();
	}

	public GraphEdge(@NotNull final LayoutInfo from, @NotNull final LayoutInfo to, final boolean straight) {
		points = new ArrayList();
		label = new EdgeLabel(this);
		this.from = from;
		this.to = to;
		this.straight = straight;
	}

	public String toString() {
		final Object nodeColor = label.resolveValue();
		return from.getValue().toString() + "-" + to.getValue().toString() + "/" +
			((nodeColor != null) ? nodeColor.toString() : "?") + DebugFlags.identityTag(this);
	}

	@NotNull
	public Object getToValue() {
		final Object value = to.getValue();
		return value;
	}

	@NotNull
	public LayoutInfo getFrom() {
		final LayoutInfo vertex = this.from;
		return vertex;
	}

	@NotNull
	public LayoutInfo getTo() {
		final LayoutInfo vertex = this.to;
		return vertex;
	}

	public boolean isStraight() {
		return straight;
	}

	@Nullable
	public GraphEdge getParent() {
		return parent;
	}

	@Nullable
	public Integer getLane() {
		return lane;
	}

	/**
	 * Determine the column of the requested point.
	 * @return The column or -1 if there is no edge from the given point
	 */
	public int columnAt(final LayoutInfo to, final LabelPosition mode) {
		if (to.getStartRow() < from.getStartRow()) {
			// Edge does not extend so far up yet
			return -1;
		}

		// i is the last point strictly before the vertex's row. findNextIndex passes over points
		// at that row whose mode value is below mode and returns the index before the first point
		// it stops at, with -1 standing for the source vertex. Example: for smooth points at
		// getColumn 3, 5 and 8 and row 5, i is 0; if point 1's mode value is below mode the answer
		// is point 1's getRow, otherwise it is point 0's.
		final int i = lastIndexBefore(points, to.getStartRow());
		final Integer j = findNextIndex(points, to.getStartRow(), i, mode);
		// A null result (the route jumps past the row) and an index equal to the size (the route
		// ends before the row) both give -1.
		if ((j != null) && (j.intValue() < points.size())) {
			if (j.intValue() == -1) {
				return from.getEndRow();
			}
			return ((PathSegment) points.get(j.intValue())).getRow();
		}

		return -1;
	}

	/**
	 * Determine the column of the smooth edge from the given point
	 * @return The column or -1 if there is no edge row from the given point
	 */
	public int offsetAt(final LayoutInfo to) {
		if (to.getStartRow() < from.getStartRow()) {
			// Edge does not extend so far up yet
			return -1;
		}

		// Interpolates along smooth segments, which move at most one horizontal step per row, and
		// keeps the largest estimate; the result stays -1 if no segment covers the row.
		int result = -1;
		final int row = to.getStartRow();
		final int i = lastIndexBefore(points, row);
		if (i >= points.size()) {
			return -1;
		}
		// Without an earlier point, interpolation starts from the source vertex.
		int prevRow = from.getStartRow();
		int prevColumn = from.getEndRow();
		if (i != -1) {
			final PathSegment prev = (PathSegment) points.get(i);
			prevRow = prev.getColumn();
			prevColumn = prev.getRow();
		}
		// Walks forward from the last point before row; points still before row only advance the
		// previous position.
		for (int j = Math.max(0, i); j < points.size(); j++) {
			final PathSegment point = (PathSegment) points.get(j);

			final int nextRow = point.getColumn();
			if (nextRow < row) {
				prevRow = point.getColumn();
				prevColumn = point.getRow();
				continue;
			}

			// Jump segments add no estimate but still become the previous position. Example: with
			// the previous point at getColumn 2, getRow 4 and the next at getColumn 5, getRow 7,
			// row 3 gives step 1, an estimate of 4+1=5 from the start and 7-2=5 from the end, so
			// the result is 5.
			if (point.isSmooth()) {
				final int nextColumn = point.getRow();
				int step = nextColumn - prevColumn;
				if (step < 0) {
					step = -1;
				} else if (step > 0) {
					step = 1;
				} else {
					step = 0;
				}
				if (prevRow <= row) {
					result = Math.max(result, prevColumn + (step * (row - prevRow)));
				}
				if (row <= nextRow) {
					result = Math.max(result, nextColumn - (step * (nextRow - row)));
				}
				// Extra estimate when the segment ends exactly one row after the previous point
				// and drops by more than one position: one below the previous position.
				if ((row == nextRow) && (row == (prevRow + 1)) && ((nextColumn - prevColumn) < -1)) {
					result = Math.max(result, prevColumn - 1);
				}
			}

			prevRow = point.getColumn();
			prevColumn = point.getRow();

			// The first point past row still supplies its end-side estimate, and then the scan
			// stops.
			if (nextRow > row) {
				break;
			}
		}
		return result;
	}

	@Nullable
	public SegmentType getArrowAt(final LayoutInfo to) {
		if (to.getStartRow() < from.getStartRow()) {
			// Edge does not extend so far up yet
			return null;
		}

		// Starts where columnAt would look with BOTTOM mode; the result is null when the route
		// jumps past the vertex's row or ends before it.
		final int i = lastIndexBefore(points, to.getStartRow());
		final Integer arrow = findNextIndex(points, to.getStartRow(), i, LabelPosition.BOTTOM);
		if ((arrow == null) || (arrow.intValue() >= points.size())) {
			return null;
		}

		SegmentType result = null;
		boolean arrowFound = false;
		boolean reverseArrowFound = false;
		int index = arrow.intValue();
		// -1 stands for the source vertex, which has no segment type, so scanning begins at the
		// first point.
		if (index == -1) {
			index = 0;
		}
		// Scans through the first point past the vertex's row. An arrow type takes priority over
		// the last plain type seen, and one range must not hold both arrow directions.
		for (int j = index; j < points.size(); j++) {
			final PathSegment point = (PathSegment) points.get(j);
			final SegmentType type = point.getType();
			if (type == SegmentType.ARROW_UP) {
				arrowFound = true;
			} else if (type == SegmentType.ARROW_DOWN) {
				reverseArrowFound = true;
			} else {
				result = type;
			}

			final int row = point.getColumn();
			if (row > to.getStartRow()) {
				break;
			}
		}
		Assertions.assertTrue(!arrowFound || !reverseArrowFound);
		if (arrowFound) {
			result = SegmentType.ARROW_UP;
		} else if (reverseArrowFound) {
			result = SegmentType.ARROW_DOWN;
		}
		return result;
	}

	/**
	 * Draw the edge to the given node.
	 * @param from The starting node
	 * @param to The end node
	 * @param grid The grid to paint in
	 * @param painter The painter to paint with
	 * @return The number of edge points drawn
	 */
	public int drawSegments(final LayoutInfo from, final LayoutInfo to, final NodeGrid grid, final EdgePainter painter) {
		// Here from and to bound the drawn part, while this.from is the edge's own source. Drawing
		// starts at the last point before from's row, or at the source's BOTTOM position when
		// there is no such point.
		final int startIndex = lastIndexBefore(points, from.getStartRow());
		if (startIndex >= points.size()) {
			return 0;
		}
		// Each drawEdge call starts a new painted edge whose obstacle list covers the blockers up
		// to the starting point.
		paintPoint(painter, (startIndex >= 0) ? (PathSegment) points.get(startIndex) : null);

		Point point;
		if (startIndex < 0) {
			final int row = this.from.getEndRow();
			point = grid.toPoint(this.from.getStartRow(), row, LabelPosition.BOTTOM);
		} else {
			final PathSegment segment = (PathSegment) points.get(startIndex);
			final int row = segment.getRow();
			point = grid.toPoint(segment.getColumn(), row, segment.getMode());
		}
		painter.moveTo(point.x, point.y);

		int count = 0;
		for (int i = startIndex + 1; i < points.size(); i++) {
			final PathSegment segment = (PathSegment) points.get(i);
			painter.drawPoint(segment, grid);
			count++;
			final int row = segment.getColumn();
			// The first point more than one row past to is still drawn and counted before the loop
			// stops.
			if (row > (to.getStartRow() + 1)) {
				break;
			}
			// At a TOP point on a blocked row, the painter's current position is saved, a new edge
			// with the updated obstacle list is begun there, and the pen is moved back so the path
			// continues unbroken.
			if ((segment.getMode() == LabelPosition.TOP) && isBlocked(row)) {
				final float[] startPoint = new float[2];
				painter.readPosition(startPoint);
				paintPoint(painter, segment);
				painter.moveTo(startPoint[0], startPoint[1]);
			}
		}
		return count;
	}

	/**
	 * Add a line to the given point, extending the previous straight line where possible.
	 */
	public void lineTo(final int column, final int row, @NotNull final LabelPosition mode) {
		Assertions.assertTrue(row >= 0);

		// When the last point is a jump at the same getColumn and its mode value is not below
		// mode, nothing is added; any other point at that spot makes canAppend throw.
		if (!canAppend(column, mode, false)) {
			return;
		}

		// Merging is skipped when canMoveTo finds the column before it blocked, or for BOTTOM the
		// column itself, so a point next to an obstacle stays separate for drawSegments.
		if ((points.size() >= 1) && canMoveTo(column, mode)) {
			// Merge consecutive points
			final PathSegment previous = (PathSegment) points.getLast();
			if (previous.getType() == SegmentType.LINE) {
				int prevPrevColumn;
				int prevPrevRow;
				if (points.size() >= 2) {
					final PathSegment pp = (PathSegment) points.get(points.size() - 2);
					prevPrevColumn = pp.getColumn();
					prevPrevRow = pp.getRow();
				} else {
					// With a single point, the source vertex serves as the point before it.
					prevPrevColumn = from.getStartRow();
					prevPrevRow = from.getEndRow();
				}

				final int prevColumn = previous.getColumn();
				final int prevRow = previous.getRow();

				final int prevDx = prevColumn - prevPrevColumn;
				final int prevDy = prevRow - prevPrevRow;
				if ((prevDx > 0) && (prevDy > 0)) {
					// A line moving in both directions must be diagonal
					Assertions.assertTrue(prevDx == prevDy);
				}

				// Example: with the source at (0,2) and a LINE at (3,2), lineTo(5,2) keeps getRow
				// 2 on both steps, so the LINE moves to (5,2) and no second segment is added.
				if ((prevDy == 0) && ((row - prevRow) == 0)) {
					// Extend the previous straight line
					previous.update(column, row, mode);
					return;
				}
			}
		}

		// New line points are smooth, so findNextIndex can look past them.
		points.add(new PathSegment(SegmentType.LINE, column, row, mode, true));
	}

	/**
	 * Add a curve to the given point, merging it with the previous curve where possible.
	 */
	public void curveTo(final int column, final int row, @NotNull final LabelPosition mode) {
		Assertions.assertTrue(row >= 0);

		if (!canAppend(column, mode, false)) {
			return;
		}

		// The curve is appended first; the checks below decide whether the last three points
		// collapse into one.
		final PathSegment point = new PathSegment(SegmentType.CURVE, column, row, mode, true);
		points.add(point);

		final int n = points.size();
		if (n < 3) {
			return;
		}
		final PathSegment previous = (PathSegment) points.get(n - 2);
		final PathSegment nextToPrevious = (PathSegment) points.get(n - 3);
		// Collapsing needs the middle point to be an unblocked LINE at the same place as a
		// preceding CURVE, the new point diagonal from that LINE, and both curves diagonal from
		// the point before them.
		if ((previous.getType() != SegmentType.LINE) || isBlocked(previous.getColumn())) {
			return;
		}

		if (!isDiagonal(previous.getColumn(), previous.getRow(), point)) {
			return;
		}

		if ((nextToPrevious.getType() != SegmentType.CURVE) ||
			(previous.getRow() != nextToPrevious.getRow()) ||
			(previous.getColumn() != nextToPrevious.getColumn())) {
			return;
		}

		int prevPrevColumn;
		int prevPrevRow;
		// With only three points, the source vertex is the point before them.
		if (n >= 4) {
			final PathSegment pp = (PathSegment) points.get(n - 4);
			prevPrevColumn = pp.getColumn();
			prevPrevRow = pp.getRow();
		} else {
			prevPrevColumn = from.getStartRow();
			prevPrevRow = from.getEndRow();
		}

		if (!isDiagonal(prevPrevColumn, prevPrevRow, nextToPrevious) ||
			!isDiagonal(prevPrevColumn, prevPrevRow, point)) {
			return;
		}
		// Replace the last three points by a single curve
		points.remove(n - 1);
		points.remove(n - 2);
		points.remove(n - 3);
		points.add(new PathSegment(SegmentType.CURVE, point.getColumn(), point.getRow(), point.getMode(), true));
	}

	/**
	 * Add a jump to the given point.
	 */
	public void jumpTo(final int column, final int row, @NotNull final LabelPosition mode) {
		Assertions.assertTrue(row >= 0);

		if (!canAppend(column, mode, false)) {
			return;
		}

		// Jumps are the only non-smooth points, so findNextIndex returns null across them and
		// columnAt and getArrowAt report nothing there; lineTo never merges into them.
		points.add(new PathSegment(SegmentType.JUMP, column, row, mode, false));
	}

	/**
	 * Add an arrow down to the given point.
	 */
	public void arrowDownTo(final int column, final int row, @NotNull final LabelPosition mode) {
		Assertions.assertTrue(row >= 0);

		// The result is ignored, so the arrow is always added; canAppend still throws when the
		// last point at this getColumn is itself an arrow and its mode value is not below mode.
		canAppend(column, mode, true);
		points.add(new PathSegment(SegmentType.ARROW_DOWN, column, row, mode, true));
	}

	/**
	 * Add an arrow up to the given point.
	 */
	public void arrowUpTo(final int column, final int row, @NotNull final LabelPosition mode) {
		Assertions.assertTrue(row >= 0);

		canAppend(column, mode, true);
		points.add(new PathSegment(SegmentType.ARROW_UP, column, row, mode, true));
	}

	/**
	 * Adds start to the obstacle index under end, then checks that the route's last point is a TOP
	 * point at end's start row or the row before. It must therefore be called right after that
	 * point is appended.
	 */
	public void markBlocked(final LayoutInfo start, final LayoutInfo end) {
		if (obstacles == null) {
			obstacles = new GroupIndex();
		}
		obstacles.addMember(end, start);

		// An index equal to the size means no point reaches end's row, so the last point is
		// checked instead.
		int i = Assertions.requireNotNull(findNextIndex(points, end.getStartRow(), 0, LabelPosition.BOTTOM));
		Assertions.assertTrue(i >= 0);
		if (i == points.size()) {
			i--;
		}
		final PathSegment segment = (PathSegment) points.get(i);
		Assertions.assertTrue((segment.getColumn() >= (end.getStartRow() - 1)) && (segment.getColumn() <= end.getStartRow()));
		Assertions.assertTrue(i == (points.size() - 1));
		Assertions.assertTrue(segment.getMode() == LabelPosition.TOP);
	}

	public Object getFromValue() {
		return from.getValue();
	}

	/**
	 * Read-only view; the list changes only through this class's appending methods.
	 */
	List getPoints() {
		return Collections.unmodifiableList(points);
	}

	Integer getMinY() {
		return minY;
	}

	/**
	 * Null is always accepted; any other value must stay below a set maxY.
	 */
	void setMinY(final Integer minY) {
		Assertions.assertTrue((minY == null) || (maxY == null) || (minY.intValue() < maxY.intValue()));
		this.minY = minY;
	}

	Integer getMaxY() {
		return maxY;
	}

	/**
	 * Requires minY to be set first and to lie strictly below the new maxY.
	 */
	void setMaxY(final int maxY) {
		Assertions.assertTrue(minY != null);
		Assertions.assertTrue(minY.intValue() < maxY);
		this.maxY = maxY;
	}

	@Nullable
	GroupIndex getObstacles() {
		return obstacles;
	}

	@NotNull
	public List getBlockers() {
		final List result = new ArrayList();
		if (obstacles == null) {
			return result;
		}
		// Flattens the members of every obstacle group; an edge never marked blocked returns a new
		// empty list.
		for (final ObstacleRange range : obstacles.getGroups()) {
			result.addAll(range.members);
		}
		return result;
	}

	void setLaneAndParent(@Nullable final Integer lane, @Nullable final GraphEdge parent) {
		this.lane = lane;
		this.parent = parent;
	}

	@NotNull
	public EdgeLabel getLabel() {
		final EdgeLabel label = this.label;
		return label;
	}

	private void paintPoint(@NotNull final EdgePainter painter, @Nullable final PathSegment segment) {
		// Without obstacles or a starting segment, the painter receives only the source vertex.
		if ((obstacles == null) || (segment == null)) {
			painter.drawEdge(this, Collections.singletonList(from));
			return;
		}

		final List list = new ArrayList();
		list.add(from);
		// Obstacles are taken between the source's start row and the segment's getColumn.
		list.addAll(obstacles.membersInRange(from.getStartRow(), segment.getColumn()));
		painter.drawEdge(this, list);
	}

	/**
	 * Points must arrive with nondecreasing getColumn (asserted), and at an equal getColumn with a
	 * higher mode value. Otherwise a jump at that spot gives false, a non-arrow gives false when
	 * arrow is set, and every other case throws BugException.
	 */
	private boolean canAppend(final int column, final LabelPosition mode, final boolean arrow) {
		if (points.isEmpty()) {
			return true;
		}

		final PathSegment lastPoint = (PathSegment) points.getLast();
		final int lastColumn = lastPoint.getColumn();
		if (lastColumn < column) {
			// Last point lies before the new point
			return true;
		}
		Assertions.assertTrue(lastColumn == column);

		if (lastPoint.getMode().getValue() < mode.getValue()) {
			return true;
		}

		// Same position with an equal or higher mode
		final SegmentType type = lastPoint.getType();
		if (type == SegmentType.JUMP) {
			return false;
		}
		if ((type != SegmentType.ARROW_UP) && (type != SegmentType.ARROW_DOWN) && arrow) {
			return false;
		}
		throw new BugException();
	}

	/**
	 * For BOTTOM the column itself must be free; in every mode the column before it must be free.
	 */
	private boolean canMoveTo(final int column, @NotNull final LabelPosition mode) {
		if ((mode == LabelPosition.BOTTOM) && isBlocked(column)) {
			return false;
		}

		return !isBlocked(column - 1);
	}

	private boolean isBlocked(final int column) {
		return (obstacles != null) && obstacles.hasGroup(column);
	}

	/**
	 * Returns the largest index whose getColumn is below row, or -1 when there is none or the list
	 * is empty; the binary search only gives a starting point, which the two loops then correct.
	 */
	private static int lastIndexBefore(final List list, final int row) {
		if (list.isEmpty()) {
			return -1;
		}

		int result = searchIndex(list, row);
		final int n = list.size();
		if (result == n) {
			result--;
		}
		while (result < (n - 1)) {
			final PathSegment segment = (PathSegment) list.get(result + 1);
			final int column = segment.getColumn();
			if (column < row) {
				result++;
			} else {
				break;
			}
		}
		while (result >= 0) {
			final PathSegment segment = (PathSegment) list.get(result);
			final int column = segment.getColumn();
			if (column >= row) {
				result--;
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * Binary search for getColumn equal to row - 1; it returns a matching index, otherwise the
	 * insertion point, or -1 when every value is larger.
	 */
	private static int searchIndex(final List list, final int row) {
		Assertions.assertTrue(list.size() > 0);
		int i = 0;
		int j = list.size() - 1;
		while (i <= j) {
			final int index = (i + j) >> 1;
			final int compare = Comparators.compareInts(((PathSegment) list.get(index)).getColumn(), row - 1);
			if (compare < 0) {
				i = index + 1;
			} else if (compare > 0) {
				j = index - 1;
			} else {
				i = index;
				break;
			}
		}
		return ((j == -1) ? j : i);
	}

	/**
	 * Starting after index i, returns the index before the first point at or past row, passing
	 * over points exactly at row whose mode value is below mode. It returns list.size() when no
	 * point reaches row, and null when the first point it stops at lies past row and is not
	 * smooth.
	 */
	@Nullable
	private static Integer findNextIndex(final List list, final int row, int i, final LabelPosition mode) {
		i++;
		for (; i < list.size(); i++) {
			final PathSegment next = (PathSegment) list.get(i);
			final int column = next.getColumn();
			if (column >= row) {
				if (next.isSmooth() || (column <= row)) {
					if ((column == row) && (next.getMode().getValue() < mode.getValue())) {
						continue;
					}
					return Integer.valueOf(i - 1);
				}
				return null;
			}
		}
		return Integer.valueOf(i);
	}

	/**
	 * Equal absolute offsets on both axes; a zero offset also counts as diagonal.
	 */
	private static boolean isDiagonal(final int column, final int row, final PathSegment point) {
		return Math.abs(point.getColumn() - column) == Math.abs(point.getRow() - row);
	}
}
