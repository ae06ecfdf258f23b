package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A token of one line: the characters from start (inclusive) to end (exclusive) and its kind.
 */
public final class TokenSpan {
	private final int start;
	private final int end;
	@NotNull
	private final TokenKind2 kind;

	public TokenSpan(int start, int end, @NotNull TokenKind2 kind) {
		this.start = start;
		this.end = end;
		this.kind = kind;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@NotNull
	public TokenKind2 getKind() {
		return kind;
	}

	/**
	 * getFrom, getTo and getType return the same values as getStart, getEnd and getKind.
	 */
	public int getFrom() {
		return start;
	}

	public int getTo() {
		return end;
	}

	@NotNull
	public TokenKind2 getType() {
		return kind;
	}

	@Override
	public String toString() {
		// Prints the kind followed by a half-open range such as "[2,5)".
		return kind + "[" + start + "," + end + ")";
	}
}
