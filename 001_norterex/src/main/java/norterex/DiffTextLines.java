/*
 * Serves diff display lines through StyledLineSource. Text, kind and value come straight from
 * parallel arrays by display index, while spans, notes and left or right line numbers come from a
 * MergedLineDiffResult after lineToData maps the index to a data row. Line endings are checked
 * before any field is set.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diff display lines that map through lineToData into MergedLineDiffResult; an entry below 0 marks a line
 * with no data, such as a filler.
 */
public class DiffTextLines implements StyledLineSource {
	final SegmentKind[] segments;
	final int[] lineToData;
	private final String[] lines;
	private final Object[] lineData;
	@NotNull
	final MergedLineDiffResult data;
	private final boolean includeEmpty;

	public DiffTextLines(SegmentKind[] segments, int[] lineToData, String[] lines, Object[] lineData, @NotNull MergedLineDiffResult data,
	                     boolean includeEmpty) {
		checkLines(lines);
		this.segments = segments;
		this.lineToData = lineToData;
		this.lines = lines;
		this.lineData = lineData;
		this.data = data;
		this.includeEmpty = includeEmpty;
	}

	@Override
	@NotNull
	public final String getTitle() {
		// Lines are joined with nothing between them, because checkLines requires each line but
		// the last to keep its own ending.
		StringBuilder sb = new StringBuilder();
		String[] lines = this.lines;
		int length = lines.length;

		for (int x = 0; x < length; ++x) {
			String line = lines[x];
			sb.append(line);
		}

		String title = sb.toString();
		return title;
	}

	@Override
	public final int getCount() {
		return this.lines.length;
	}

	@Override
	public final SegmentKind getKind(int index) {
		return this.segments[index];
	}

	@Override
	public final String getText(int index) {
		return this.lines[index];
	}

	@Override
	public final Object getValue(int index) {
		return this.lineData[index];
	}

	@Override
	@Nullable
	public final StyleKind[] getSpans(int index) {
		int dataIndex = this.lineToData[index];
		// A negative entry gives null rather than an empty array; includeEmpty is passed through
		// to fragmentsAt.
		return dataIndex >= 0 ? this.data.fragmentsAt(dataIndex, this.includeEmpty) : null;
	}

	@Override
	@Nullable
	public final List getItems(int index) {
		// Past the end of the map this throws a LocalizedException naming the index and map
		// length, a check getSpans does not make.
		if (index >= this.lineToData.length) {
			throw new LocalizedException("line=" + index + ";compactToDataIndex.length=" + this.lineToData.length);
		} else {
			int dataIndex = this.lineToData[index];
			return dataIndex >= 0 ? this.data.lineNotesAt(dataIndex) : null;
		}
	}

	public final int leftPosition(int index) {
		int dataIndex = this.toDataIndex(index);
		return dataIndex >= 0 ? this.data.lineNumber(dataIndex, ComparisonSide.LEFT) : -1;
	}

	public final int rightPosition(int index) {
		int dataIndex = this.toDataIndex(index);
		return dataIndex >= 0 ? this.data.lineNumber(dataIndex, ComparisonSide.RIGHT) : -1;
	}

	/**
	 * Any index outside the map, negative ones included, gives -1, so the position getters return
	 * -1 instead of throwing.
	 */
	private int toDataIndex(int index) {
		return index >= 0 && index < this.lineToData.length ? this.lineToData[index] : -1;
	}

	// Every line but the last must end with a line separator and contain no other separator characters.
	private static void checkLines(String[] lines) {
		boolean prevCr = false;
		int total = lines.length;

		for (int x = 0; x < total; ++x) {
			String line = lines[x];
			int size = line.length();
			// At most one trailing \n and then one \r are stripped, so "ab\r\n", "ab\n" and "ab\r"
			// all leave size 2.
			if (size >= 1 && line.charAt(size - 1) == '\n') {
				--size;
			}

			if (size >= 1 && line.charAt(size - 1) == '\r') {
				--size;
			}

			// Nothing stripped means no line ending, which only the last line may lack.
			if (size == line.length()) {
				Assertions.check(x == total - 1);
			} else {
				// A \n that opens a line right after one ending in \r would split a single \r\n
				// across two entries.
				if (line.charAt(0) == '\n') {
					Assertions.check(!prevCr);
				}

				if (line.charAt(line.length() - 1) == '\r') {
					prevCr = true;
				} else {
					prevCr = false;
				}

				// The stripped content must hold no \r or \n, so each entry is exactly one line.
				for (int i = 0; i < size; ++i) {
					char ch = line.charAt(i);

					Assertions.check(ch != '\r' && ch != '\n');
				}
			}
		}
	}
}
