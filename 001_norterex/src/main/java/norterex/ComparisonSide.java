/*
 * Lets callers turn a boolean into a side, flip it with opposite, and pick per-side values with
 * isLeft or isRight; toString gives lowercase names.
 */
package norterex;

/// Left or right side of a two-sided comparison.
public enum ComparisonSide {
	LEFT(true), RIGHT(false);

	private final boolean leftSide;

	ComparisonSide(boolean left) {
		this.leftSide = left;
	}

	public static ComparisonSide of(boolean left) {
		return left ? LEFT : RIGHT;
	}

	public ComparisonSide opposite() {
		return this == LEFT ? RIGHT : LEFT;
	}

	public boolean isLeft() {
		return leftSide;
	}

	public boolean isRight() {
		return !leftSide;
	}

	@Override
	public String toString() {
		return leftSide ? "left" : "right";
	}
}
