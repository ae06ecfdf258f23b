/*
 * Holds the start and end line indexes of one block on the left and right sides, with getters that
 * pick a side by ComparisonSide.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LineRange {
	private final int leftStart;
	private final int leftEnd;
	private final int rightStart;
	private final int rightEnd;

	public LineRange(int leftStart, int leftEnd, int rightStart, int rightEnd) {
		// One side may have start greater than end, but not both.
		Assertions.assertTrue(leftStart <= leftEnd || rightStart <= rightEnd);
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
	}

	@Override
	public String toString() {
		return "[" + leftStart + '-' + leftEnd + " : " + rightStart + '-' + rightEnd + ']';
	}

	public int getLeftStart() {
		return leftStart;
	}

	public int getLeftEnd() {
		return leftEnd;
	}

	public int getStart(@NotNull ComparisonSide side) {
		return side.isLeft() ? leftStart : rightStart;
	}

	public int getRightStart() {
		return rightStart;
	}

	public int getRightEnd() {
		return rightEnd;
	}

	public int getEnd(@NotNull ComparisonSide side) {
		return side.isLeft() ? leftEnd : rightEnd;
	}

	/**
	 * End minus start, so start 3 and end 7 give 4.
	 */
	public int getLength(@NotNull ComparisonSide side) {
		return getEnd(side) - getStart(side);
	}
}
