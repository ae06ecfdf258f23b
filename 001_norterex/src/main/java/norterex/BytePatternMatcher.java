/*
 * Matches a fixed byte array: matchesAt compares one byte at a given index, and length is the
 * array length.
 */
package norterex;

public class BytePatternMatcher implements PatternMatcher {
	private final byte[] pattern;

	public BytePatternMatcher(byte[] pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean matchesAt(int pos, byte b) {
		return this.pattern[pos] == b;
	}

	@Override
	public int length() {
		return this.pattern.length;
	}
}
