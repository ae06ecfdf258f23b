/*
 * Merges two lists of LineRange pairs into an ordered list of RangeChange steps by walking a
 * RangeCursor over each in right-side coordinates. Each pass takes the cursor whose next range
 * starts first. When both start together, the overlapping part is consumed from both and both
 * flags are true. Otherwise the leading range is consumed up to the other's start or its own end,
 * and the other side's span is mapped with positionOf and spanOf. A final pass asserts that the
 * left, right and match spans never move backwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class RangeDiff {
	public static List diffRanges(List left, List right) {
		List changes = new ArrayList();
		RangeCursor leftCursor = new RangeCursor(left);
		RangeCursor rightCursor = new RangeCursor(right);

		while (leftCursor.hasMore() || rightCursor.hasMore()) {
			int leftNext = leftCursor.nextStart();
			int rightNext = rightCursor.nextStart();
			// An exhausted cursor reports Integer.MAX_VALUE, so the hasMore checks let the other
			// side win until both are done.
			if (leftNext >= rightNext && rightCursor.hasMore()) {
				if (rightNext >= leftNext && leftCursor.hasMore()) {
					// both sides continue at the same position
					int start = rightCursor.nextStart();
					// For example, with both at 20, right ending at 24 and left at 22, end is 22
					// and the right cursor keeps 23 to 24 for the next pass.
					int end = Math.min(rightCursor.nextEnd(), leftCursor.nextEnd());
					int leftStart = leftCursor.getStart();
					int leftEnd = leftCursor.consume(end);
					int rightStart = rightCursor.getStart();
					int rightEnd = rightCursor.consume(end);
					LineSpan leftRange = new LineSpan(leftStart, leftEnd);
					LineSpan rightRange = new LineSpan(rightStart, rightEnd);
					LineSpan matchRange = new LineSpan(start, end);
					changes.add(new RangeChange(leftRange, rightRange, matchRange, true, true));
				}
				else {
					int start = rightCursor.nextStart();
					// The right range is cut just before the left's next start, so the left cursor
					// is only mapped, not consumed.
					int end = Math.min(rightCursor.nextEnd(), leftCursor.nextStart() - 1);
					int length = end - start + 1;
					int rightStart = rightCursor.getStart();
					int rightEnd = rightCursor.consume(end);
					int leftPos = leftCursor.positionOf(start);
					int leftSpan = leftCursor.spanOf(start, length);
					LineSpan leftRange = new LineSpan(leftPos, leftSpan);
					LineSpan rightRange = new LineSpan(rightStart, rightEnd);
					LineSpan matchRange = new LineSpan(start, end);
					changes.add(new RangeChange(leftRange, rightRange, matchRange, false, true));
				}
			}
			else {
				int start = leftCursor.nextStart();
				// The left range is consumed up to the right's next start, or to its own end; the
				// right side is mapped.
				int end = Math.min(leftCursor.nextEnd(), rightCursor.nextStart() - 1);
				int length = end - start + 1;
				int leftStart = leftCursor.getStart();
				int leftEnd = leftCursor.consume(end);
				int rightPos = rightCursor.positionOf(start);
				int rightSpan = rightCursor.spanOf(start, length);
				LineSpan leftRange = new LineSpan(leftStart, leftEnd);
				LineSpan rightRange = new LineSpan(rightPos, rightSpan);
				LineSpan matchRange = new LineSpan(start, end);
				changes.add(new RangeChange(leftRange, rightRange, matchRange, true, false));
			}
		}

		// Checks that consecutive changes never overlap or go backwards on any of the three spans.
		RangeChange previous = null;
		for (RangeChange change : (List<RangeChange>) changes) {
			if (previous != null) {
				Assertions.assertTrue(previous.getLeft().end <= change.getLeft().start);
				Assertions.assertTrue(previous.getRight().end <= change.getRight().start);
				Assertions.assertTrue(previous.getMatch().end <= change.getMatch().start);
			}
			previous = change;
		}

		return changes;
	}
}
