/*
 * Immutable record of one step of a range diff: the left and right spans plus the span in match
 * coordinates. Each flag is true when that side's span came from consuming its own cursor, and
 * false when it was mapped through positionOf and spanOf.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RangeChange {
	@NotNull private final LineSpan left;
	@NotNull private final LineSpan right;
	@NotNull private final LineSpan match;
	private final boolean leftExact;
	private final boolean rightExact;

	@Override
	public String toString() {
		return this.left + "; " + this.right + "; " + this.match;
	}

	public RangeChange(@NotNull LineSpan left, @NotNull LineSpan right, @NotNull LineSpan match, boolean leftExact, boolean rightExact) {
		this.left = left;
		this.right = right;
		this.match = match;
		this.leftExact = leftExact;
		this.rightExact = rightExact;

		// Rejects a negative match start or an end equal to Integer.MAX_VALUE, the value
		// RangeCursor uses once exhausted.
		Assertions.assertTrue(match.start >= 0);
		Assertions.assertTrue(match.end < Integer.MAX_VALUE);
	}

	public LineSpan getLeft() {
		return this.left;
	}

	public LineSpan getMatch() {
		return this.match;
	}

	public LineSpan getRight() {
		return this.right;
	}

	public boolean isLeftExact() {
		return this.leftExact;
	}

	public boolean isRightExact() {
		return this.rightExact;
	}
}
