/*
 * Records one change between two compared texts as a left start and end, a right start and end, a
 * LineChangeType and an index, and passes the optional DocumentHandle to DiffRange; a
 * ComparisonSide picks which pair a caller reads.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeSpan extends DiffRange {
	private final int index;
	private final int leftStart;
	private final int leftEnd;
	private final int rightStart;
	private final int rightEnd;
	private final LineChangeType type;

	public ChangeSpan(int index, int leftStart, int leftEnd, int rightStart, int rightEnd, @NotNull LineChangeType type,
	                  @Nullable DocumentHandle stage) {
		super(stage);
		// Reversed ranges are refused, but a start equal to its end is allowed, and lengthFor
		// reports that side as zero long.
		Assertions.check(leftEnd >= leftStart);

		Assertions.check(rightEnd >= rightStart);

		this.index = index;
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
		this.type = type;
	}

	/**
	 * E.g. left 3 to 7 against right 5 to 5 of type added prints "[3-7 : 5-5] - added".
	 */
	public String toString() {
		return "[" + this.leftStart + "-" + this.leftEnd + " : " + this.rightStart + "-" + this.rightEnd + "] - "
				+ this.type;
	}

	public int getLeftStart() {
		return this.leftStart;
	}

	public int getLeftEnd() {
		return this.leftEnd;
	}

	public int getRightStart() {
		return this.rightStart;
	}

	public int getRightEnd() {
		return this.rightEnd;
	}

	/**
	 * ComparisonSide chooses the range through isLeft only.
	 */
	public int startFor(@NotNull ComparisonSide side) {
		return side.isLeft() ? this.leftStart : this.rightStart;
	}

	public int endFor(@NotNull ComparisonSide side) {
		return side.isLeft() ? this.leftEnd : this.rightEnd;
	}

	public int lengthFor(@NotNull ComparisonSide side) {
		// End minus start, so a left side of 3 to 7 gives 4.
		return side.isLeft() ? this.leftEnd - this.leftStart : this.rightEnd - this.rightStart;
	}

	@NotNull
	public LineChangeType getType() {
		return this.type;
	}
}
