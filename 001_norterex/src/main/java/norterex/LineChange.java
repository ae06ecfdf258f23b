/*
 * Records a change at lineIndex as two adjacent ranges, firstStart to secondStart and secondStart
 * to secondEnd, with a LineChangeType and an optional DocumentHandle passed to DiffRange.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineChange extends DiffRange {
	private final int lineIndex;
	private final int firstStart;
	private final int secondStart;
	private final int secondEnd;
	private final LineChangeType type;

	public LineChange(int lineIndex, int firstStart, int secondStart, int secondEnd, @NotNull LineChangeType type,
	                  @Nullable DocumentHandle document) {
		super(document);
		this.lineIndex = lineIndex;
		this.firstStart = firstStart;
		this.secondStart = secondStart;
		this.secondEnd = secondEnd;
		this.type = type;
	}

	public String toString() {
		return "{" + this.lineIndex + "," + this.firstStart + "," + this.secondStart + "," + this.secondEnd + ","
				+ this.type + "}";
	}

	public int getFirstStart() {
		return this.firstStart;
	}

	public int getSecondStart() {
		return this.secondStart;
	}

	public int getSecondEnd() {
		return this.secondEnd;
	}

	public LineChangeType getType() {
		return this.type;
	}

	public int startFor(boolean first) {
		return first ? this.firstStart : this.secondStart;
	}

	/**
	 * The first range ends where the second begins, so bounds 2, 5 and 9 give 2 to 5 and 5 to 9.
	 */
	public int endFor(boolean first) {
		return first ? this.secondStart : this.secondEnd;
	}
}
