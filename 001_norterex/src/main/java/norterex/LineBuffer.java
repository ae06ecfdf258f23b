/*
 * Turns the blanks of a line into output for a column window from startColumn to endColumn. Spaces
 * collect in a buffer as fillText and reach the subclass's emitText clipped to the window, while
 * each tab is emitted alone as tabText. expandTrailingTabs handles a line's blank tail and
 * writeRuns the blanks inside index ranges.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

abstract class LineBuffer {
	private final StringBuilder buffer = new StringBuilder();
	private final int startColumn;
	private final int endColumn;
	private final String fillText;
	private final String tabText;

	protected abstract void emitText(@NotNull String text, int position);

	protected LineBuffer(int startColumn, int endColumn, @NotNull String fillText, @NotNull String tabText) {
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.fillText = fillText;
		this.tabText = tabText;
	}

	public boolean isBufferEmpty() {
		return this.buffer.isEmpty();
	}

	public void appendFill() {
		this.buffer.append(this.fillText);
	}

	public void flushBuffer(int position) {
		int length = this.buffer.length();
		if (length != 0) {
			// E.g. a window of 4 to 10 with five buffered columns at 2: lastIndex is 5 and
			// firstIndex 2, so substring 2 to 5 is emitted at column 4.
			if (this.startColumn <= position + length && this.endColumn >= position) {
				int lastIndex = Math.min(length, this.endColumn - position);
				int firstIndex = 0;
				if (position < this.startColumn) {
					firstIndex = this.startColumn - position;
					position += firstIndex;
				}

				if (lastIndex > 0 && firstIndex < lastIndex) {
					this.emitText(this.buffer.substring(firstIndex, lastIndex), position);
				}
			}

			this.buffer.setLength(0);
		}
	}

	public void emitTabText(int position) {
		if (position >= this.startColumn && position < this.endColumn) {
			this.emitText(this.tabText, position);
		}
	}

	public int expandTrailingTabs(int startIndex, String line) {
		// minIndex is the first line index inside the window, so the line may not begin to the
		// right of startColumn.
		int minIndex = this.startColumn - startIndex;

		Assertions.check(minIndex >= 0);

		int index = line.length();

		// Walks back over spaces and tabs; spaces after a tab are flushed at the column after it
		// before the tab is emitted.
		while (index-- > minIndex) {
			char ch = line.charAt(index);
			if (ch == '\t') {
				int position = startIndex + index;
				this.flushBuffer(position + 1);
				this.emitTabText(position);
			} else {
				if (ch != ' ') {
					break;
				}

				this.appendFill();
			}
		}

		// E.g. "ab", a space, a tab and two spaces from column 0 in a wide window: fill goes out
		// at 4 and 2, the tab at 3, and 1 is returned as the last non-blank index.
		this.flushBuffer(startIndex + index + 1);
		return index;
	}

	public void writeRuns(Iterator runs, int startIndex, int endIndex, String line) {
		if (runs.hasNext()) {
			IntRange range = (IntRange) runs.next();
			int bufferStart = 0;
			int index = 0;

			int position;
			for (position = startIndex; index < endIndex; ++position) {
				while (true) {
					if (index < range.start) {
						this.flushBuffer(bufferStart);
						break;
					}

					if (index < range.end) {
						char ch = line.charAt(index);
						if (ch == '\t') {
							this.flushBuffer(bufferStart);
							this.emitTabText(position);
						} else if (ch == ' ') {
							if (this.isBufferEmpty()) {
								bufferStart = position;
							}

							this.appendFill();
						} else {
							this.flushBuffer(bufferStart);
						}
						break;
					}

					// Past the current run, the next run is taken and the same index tested again;
					// with no run left, the rest of the line is skipped.
					if (!runs.hasNext()) {
						this.flushBuffer(bufferStart);
						return;
					}

					range = (IntRange) runs.next();
				}

				++index;
			}

			this.flushBuffer(bufferStart);
		}
	}
}
