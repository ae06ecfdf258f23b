package norterex;

/// Left or right side of a two-sided comparison.
public enum Side3 {
	/**
	 * The flag is the only state; isLeft and isRight always disagree.
	 */
	LEFT(true), RIGHT(false);

	private final boolean leftSide;

	Side3(boolean left) {
		this.leftSide = left;
	}

	/**
	 * Maps true to LEFT and false to RIGHT.
	 */
	public static Side3 of(boolean left) {
		return left ? LEFT : RIGHT;
	}

	public Side3 opposite() {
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
