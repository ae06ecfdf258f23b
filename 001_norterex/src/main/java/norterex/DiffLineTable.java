/*
 * Holds parallel per-line arrays for a diff display: segment kind, text, attached data, left and
 * right numbers and flags, plus optional compact index arrays and a RegionTable, all stored as
 * given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffLineTable {
	final int trailingLineIndex;
	final SegmentKind[] segments;
	final String[] lines;
	final Object[] lineData;
	final int[] leftCompact;
	final int[] rightCompact;
	final RegionTable regionTable;
	final int[] leftNumbers;
	final int[] rightNumbers;
	final int[] flags;

	public DiffLineTable(int trailingLineIndex, @NotNull SegmentKind[] segments, int[] leftNumbers, int[] flags, int[] rightNumbers,
	                     @NotNull String[] lines, @NotNull Object[] lineData, @Nullable int[] leftCompact,
	                     @Nullable int[] rightCompact, @Nullable RegionTable regionTable) {
		int total = segments.length;

		// trailingLineIndex is either the line count or the last index, and the last index is
		// allowed only when that line is an empty string; with 5 segments it is 5, or 4 if
		// lines[4] is empty.
		Assertions.check(trailingLineIndex == total || trailingLineIndex == total - 1
				&& "".equals(lines[trailingLineIndex]));

		// Only the segment, text, data and left-number arrays are checked for length; flags and
		// right numbers are not.
		Assertions.check(leftNumbers.length == total);

		Assertions.check(lines.length == total);

		Assertions.check(lineData.length == total);

		this.segments = segments;
		this.leftNumbers = leftNumbers;
		this.flags = flags;
		this.rightNumbers = rightNumbers;
		this.trailingLineIndex = trailingLineIndex;
		this.lines = lines;
		this.lineData = lineData;
		this.leftCompact = leftCompact;
		this.rightCompact = rightCompact;
		this.regionTable = regionTable;
	}
}
