package norterex;

/**
 * Where a line key points in a line table: the table index, the source line it came from and the
 * number of lines it covers.
 */
final class Position {
	final int index;
	final int sourceLine;
	/**
	 * Number of lines covered, as given by the creator; not checked here.
	 */
	final int length;

	Position(int index, int sourceLine, int length) {
		this.index = index;
		this.sourceLine = sourceLine;
		this.length = length;
	}
}
