/*
 * Speed search over a GraphView's rows. search picks a start index and a step from the scroll
 * code, measured from the anchor row. It then tries total candidate indexes, each passed through
 * wrapIndex, and selects the first row that the RowMatcher accepts for the query pattern.
 */
package norterex;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Speed-search logic that selects the matching row in a {@link GraphView} based on a {@link
 * RowMatcher}.
 */
public final class SearchNavigator extends SpeedSearch {
	@NotNull private final GraphView source;
	@NotNull private final RowMatcher matcher;

	@NotNull
	public static SearchNavigator create(@NotNull GraphView source, @NotNull RowMatcher matcher) {
		return new SearchNavigator(source, matcher);
	}

	private SearchNavigator(@NotNull GraphView source, @NotNull RowMatcher matcher) {
		super(source.getTableControl());
		this.source = source;
		this.matcher = matcher;
	}

	@Override
	protected boolean search(@NotNull String query, int scrollDir) {
		List<? extends GraphItem> rows = source.getItems();
		int total = rows.size();
		if (total == 0) {
			return false;
		}

		int anchorIdx = rows.indexOf(source.getAnchor());
		// An anchor that is not found (indexOf gives -1) counts as row 0.
		anchorIdx = Math.max(anchorIdx, 0);

		// 1/-1: next/previous row, -2: from the first row, 2: backwards from the last row, 0: from the current row
		int start = anchorIdx;
		int step;
		if (scrollDir == 1) {
			step = 1;
			// Next and previous start one row away from the anchor, so repeating the search moves
			// on instead of matching the current row again.
			start = wrapIndex(anchorIdx + step, total);
		} else if (scrollDir == -1) {
			step = -1;
			start = wrapIndex(anchorIdx + step, total);
		} else if (scrollDir == -2) {
			step = 1;
			start = 0;
		} else if (scrollDir == 2) {
			step = -1;
			start = total - 1;
		} else if (scrollDir == 0) {
			step = 1;
			start = anchorIdx; // current match if any
		} else {
			// Any other scroll code is a programming error.
			throw new BugException("unexpected " + scrollDir);
		}

		Predicate<String> filter = SearchPatterns.DEFAULT.createPattern(query);
		for (int i = 0; i < total; ++i) {
			int idx = wrapIndex(start + step * i, total);
			GraphItem row = rows.get(idx);
			// Null rows are skipped. The first match becomes the selection and ends the search;
			// false means no row matched.
			if (row != null && matcher.matches(row, filter)) {
				source.setSelectedItems(true, row);
				return true;
			}
		}

		return false;
	}
}
