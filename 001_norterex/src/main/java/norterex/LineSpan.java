package norterex;

/**
 * A run of lines from start to end, both inclusive; end is start - 1 for an empty run.
 */
final class LineSpan extends IndexRange {

	LineSpan(int start, int end) {
		super(start, end);
	}

	@Override
	public String toString() {
		// For example [3-5]; an empty run at 3 prints as [3-2].
		return "[" + this.start + '-' + this.end + ']';
	}
}
