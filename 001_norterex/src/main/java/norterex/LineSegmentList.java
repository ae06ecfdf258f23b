package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Line segments in text order; each is contiguous with the next.
 */
final class LineSegmentList
{
	private final List segments;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 */
	public LineSegmentList()
	{
		super();
		this.segments = new ArrayList();
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.segments.size());
	}

	/**
	 * <p>
	 * Returns the number of segments.
	 * </p>
	 *
	 * @return The number of segments.
	 */
	public int getSize()
	{
		return this.segments.size();
	}

	/**
	 * <p>
	 * Returns an integer indicating whether a given offset is contained in the given segment.
	 * </p>
	 *
	 * @param index
	 *           The index of the segment.
	 * @param offset
	 *           The offset the integer value is requested for.
	 * @return A negative number iff the given offset is before the given segment, a positive number iff the given offset is beyond the given segment, zero otherwise.
	 */
	public int compareToOffset(int index, int offset)
	{
		// Offsets at segment.offset + length belong to the next segment, so the range is
		// half-open.
		LineSegment segment = (LineSegment)this.segments.get(index);
		int delta = offset - segment.offset;
		if (delta < 0)
			return -1;
		return delta < segment.length ? 0 : 1;
	}

	/**
	 * <p>
	 * Returns the offset of the specified segment.
	 * </p>
	 *
	 * @param index
	 *           The index of the segment.
	 * @return The offset of the segment.
	 */
	public int getSegmentOffset(int index)
	{
		return ((LineSegment)this.segments.get(index)).offset;
	}

	/**
	 * <p>
	 * Returns the offset and length of the specified segment without line separators.
	 * </p>
	 *
	 * @param index
	 *           The index of the segment.
	 * @return The offset range.
	 */
	public TextRegion getSegmentRegion(int index)
	{
		LineSegment segment = (LineSegment)this.segments.get(index);
		// Length minus the separator, so the span covers only the line content.
		return Spans.create(segment.offset, segment.length - segment.text.length());
	}

	public void clear()
	{
		this.segments.clear();
	}

	public void insert(int index, int offset, int length, String text)
	{
		this.segments.add(index, new LineSegment(offset, length, text));
	}

	/**
	 * <p>
	 * Returns the end offset of the given segment.
	 * </p>
	 *
	 * @param index
	 *           The index of the segment.
	 * @return The segment end.
	 */
	public int getSegmentEnd(int index)
	{
		LineSegment segment = (LineSegment)this.segments.get(index);
		return segment.offset + segment.length;
	}

	public void remove(int index)
	{
		this.segments.remove(index);
	}

	public void setSegment(int index, int offset, int length)
	{
		LineSegment segment = (LineSegment)this.segments.get(index);
		segment.offset = offset;
		segment.length = length;
	}

	/**
	 * <p>
	 * Shifts the offsets of all segments starting at the given index.
	 * </p>
	 *
	 * @param index
	 *           The index of the first affected segment.
	 * @param deltaLength
	 *           The change in length.
	 */
	public void shiftSegmentsFrom(int index, int deltaLength)
	{
		// Only offsets change; lengths stay as they are.
		for (int i = index; i < this.segments.size(); i++)
		{
			LineSegment segment = (LineSegment)this.segments.get(i);
			segment.offset += deltaLength;
		}
	}
}
