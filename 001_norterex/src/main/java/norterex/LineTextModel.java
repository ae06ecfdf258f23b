/*
 * Indexes the lines of a text. Each line ending in a separator ("\n", "\r\n" or a lone "\r") is a
 * segment holding its start, its length with the separator, and the separator; lastLineStart marks
 * the final line, which has no separator. Line indexes run from 0 to the segment count, and the
 * count itself names that final line. setText rebuilds all segments; replaceRange drops those an
 * edit spans, adds segments for separators in the new text, resizes the line where the edit ends
 * and shifts later starts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineTextModel implements LineOffsetModel
{
	private final LineSegmentList lines;
	private int lastLineStart;
	private int textLength;

	public LineTextModel()
	{
		this.lines = new LineSegmentList();
	}

	@Override
	public int lineStart(int offset)
	{
		if (offset < 0)
			throw new IllegalArgumentException();
		if (offset > this.textLength)
			throw new IllegalArgumentException();

		int lo = 0;
		int hi = this.lines.getSize();
		// Offsets at or after lastLineStart belong to the final line. Other offsets are
		// binary-searched with compareToOffset, which counts a segment's separator as inside it.
		if (offset >= this.lastLineStart)
			return hi;

		for (;;)
		{
			int mid = (lo + hi) / 2;
			int c = lines.compareToOffset(mid, offset);
			if (c == 0)
				return mid;

			if (c < 0)
			{
				if (mid == hi)
					return lo;

				hi = mid;
			}
			else
			{
				lo = mid + 1;
			}
		}
	}

	@Override
	public int lineEnd(int line)
	{
		if (line < 0)
			throw new IllegalArgumentException();
		int size = this.lines.getSize();
		if (line > size)
			throw new IllegalArgumentException();

		// Gives the start offset of the line, which is lastLineStart for the final one.
		if (line == size)
			return this.lastLineStart;
		else
			return this.lines.getSegmentOffset(line);
	}

	@Override
	@NotNull
	public TextRegion lineSpan(int line)
	{
		if (line < 0)
			throw new IllegalArgumentException();
		int size = this.lines.getSize();
		if (line > size)
			throw new IllegalArgumentException();

		if (line == size)
		{
			TextRegion span = Spans.create(this.lastLineStart, this.textLength - this.lastLineStart);
			return span;
		}
		else
		{
			TextRegion span = this.lines.getSegmentRegion(line);
			return span;
		}
	}

	@Override
	public int getCharCount()
	{
		return this.lines.getSize() + 1;
	}

	@Override
	public int offsetAt(int offset, int length)
	{
		if (offset < 0 || length < 0)
			throw new IllegalArgumentException();
		int end = offset + length;
		if (end > this.textLength)
			throw new IllegalArgumentException();

		// Returns 0 when the range ends within the start line's content; otherwise returns how
		// many lines the end lies beyond it. Example with "ab\ncd": offsetAt(1, 3) ends at 4,
		// which is past span 0+2, so the result is lineStart(4) - 0 = 1.
		int line = lineStart(offset);
		TextRegion past = lineSpan(line);
		if (end <= past.getStart() + past.getLength())
			return 0;
		else
			return lineStart(end) - line;
	}

	@Override
	public int lineCountOf(@NotNull String text)
	{
		int lines = 0;

		// Counts separators, with a "\r\n" pair counted once.
		for (LineBreak lineBreak = findLineBreak(0, text); lineBreak != null; lineBreak = findLineBreak(lineBreak.offset + lineBreak.getLength(), text))
			lines++;
		return lines;
	}

	@Override
	public void setText(@NotNull String text)
	{
		this.lines.clear();
		this.textLength = text.length();

		int offset = 0;
		int count = 0;
		// Example: "a\r\nb\rc" gives segments 0+3 "\r\n" and 3+2 "\r", with lastLineStart at 5.
		for (LineBreak lineBreak = findLineBreak(offset, text); lineBreak != null; lineBreak = findLineBreak(offset, text))
		{
			this.lines.insert(count++, offset, lineBreak.offset - offset + lineBreak.getLength(), lineBreak.text);
			offset = lineBreak.offset + lineBreak.getLength();
		}
		this.lastLineStart = offset;
	}

	@Override
	public void replaceRange(int offset, int length, @NotNull String text)
	{
		int end = offset + length;
		if (offset < 0 || length < 0 || end > this.textLength)
			throw new IllegalArgumentException();

		int startLine = lineStart(offset);
		TextRegion startLinePast = lineSpan(startLine);
		if (Spans.compare(startLinePast, offset, true) != 0)
			throw new IllegalArgumentException("Start must not be within line separators");

		int endLine = lineStart(end);
		TextRegion endLinePast = lineSpan(endLine);
		if (Spans.compare(endLinePast, end, true) != 0)
			throw new IllegalArgumentException("End must not be within line separators");

		// afterLineEnd is where the line holding end stops, separator included, or the text end
		// for the final line.
		int afterLineEnd;
		if (endLine < this.lines.getSize())
			afterLineEnd = this.lines.getSegmentEnd(endLine);
		else
			afterLineEnd = this.textLength;

		// Removing at startLine each time drops lines startLine to endLine - 1, because the list
		// shifts down.
		for (int i = startLine; i < endLine; i++)
			this.lines.remove(startLine);

		int curLine = startLine;
		int procOffset = 0;
		int curOffset = startLinePast.getStart();
		int addedBeforeLength = offset - curOffset;
		for (LineBreak lineBreak = findLineBreak(procOffset, text); lineBreak != null; lineBreak = findLineBreak(procOffset, text))
		{
			int add = lineBreak.offset - procOffset + lineBreak.getLength();
			procOffset += add;
			// The first new segment also covers the old characters between the line start and
			// offset.
			add += addedBeforeLength;
			this.lines.insert(curLine++, curOffset, add, lineBreak.text);
			addedBeforeLength = 0;
			curOffset += add;
		}
		int deltaLength = text.length() - length;
		// If the end line was a segment, it now sits at curLine and takes any leftover leading
		// characters, the new text after its last separator, and the old characters from end to
		// afterLineEnd. Example with "ab\ncd" and replaceRange(1, 0, "X\nY"): the segments become
		// 0+3 and 3+3, and lastLineStart moves from 3 to 6.
		if (curLine < this.lines.getSize())
		{
			this.lines.setSegment(curLine, curOffset, addedBeforeLength + afterLineEnd - end + text.length() - procOffset);
			curLine++;
			this.lines.shiftSegmentsFrom(curLine, deltaLength);
			this.lastLineStart += deltaLength;
		}
		else
		{
			// The edit ended on the final line, which now starts after the last inserted
			// separator.
			this.lastLineStart = curOffset;
		}
		this.textLength += deltaLength;
	}

	@Nullable
	private LineBreak findLineBreak(int offset, String text)
	{
		boolean hadCr = false;
		int i = offset;
		for (; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (hadCr)
			{
				if (c == '\n')
				{
					// A "\r" followed by "\n" is one two-character break. Followed by anything
					// else, or at the end of the text, it stands alone.
					return new LineBreak(i - 1, 2, text);
				}

				return new LineBreak(i - 1, 1, text);
			}

			if (c == '\r')
				hadCr = true;
			else if (c == '\n')
				return new LineBreak(i, 1, text);
		}
		if (hadCr)
		{
			return new LineBreak(i - 1, 1, text);
		}

		return null;
	}
}
