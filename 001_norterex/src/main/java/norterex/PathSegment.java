package norterex;

import org.jetbrains.annotations.NotNull;

public class PathSegment {
	private final SegmentType type;
	private int column;
	/**
	 * column and row are used swapped in GraphEdge; getColumn orders the path and getRow is the
	 * horizontal position.
	 */
	private int row;
	private LabelPosition mode;
	private final boolean smooth;

	PathSegment(@NotNull final SegmentType type, final int column, final int row, @NotNull final LabelPosition mode, final boolean smooth) {
		this.type = type;
		this.column = column;
		this.row = row;
		this.mode = mode;
		this.smooth = smooth;
	}

	public String toString() {
		return type + " to (" + column + "," + row + "," + mode + ")";
	}

	public SegmentType getType() {
		return type;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public LabelPosition getMode() {
		return mode;
	}

	public boolean isSmooth() {
		return smooth;
	}

	/**
	 * Only GraphEdge.lineTo calls this, to extend a horizontal run in place.
	 */
	void update(final int column, final int row, @NotNull final LabelPosition mode) {
		this.column = column;
		this.row = row;
		this.mode = mode;
	}
}
