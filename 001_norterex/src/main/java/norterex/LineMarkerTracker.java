package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * A {@link TrackedPosition} is a single point in an edited text, which is modified whenever the text is modified, so that the marker keeps logically positioned at a particular
 * location.
 * </p>
 * <p>
 * {@link LineMarkerTracker} implements marker management for such marker instances. A tracker is an {@link TextEditSink}.
 * </p>
 */
final class LineMarkerTracker implements TextEditSink
{
	/**
	 * Kept sorted by offset so findMarkerIndex can use binary search.
	 */
	private final List markers;
	final MarkerBias bias;
	private int length;

	/**
	 * <p>
	 * Creates a new instance with the specified bias mode.
	 * </p>
	 *
	 * @param bias
	 *           The new instance's bias.
	 */
	public LineMarkerTracker(@NotNull MarkerBias bias)
	{
		this.markers = new ArrayList();
		this.bias = bias;
	}

	/**
	 * Replacing the whole text drops every marker, since no position in the old text carries over.
	 */
	@Override
	public void insertText(String text)
	{
		this.length = text.length();

		LogHelper.log(new String[0]);

		this.markers.clear();
	}

	/**
	 * Replaces startLength characters at offset with endLength characters and moves the markers
	 * that follow.
	 */
	@Override
	public void deleteRange(int offset, int startLength, int endLength)
	{
		if (offset < 0)
			throw new IllegalArgumentException();
		if (startLength < 0)
			throw new IllegalArgumentException();
		if (endLength < 0)
			throw new IllegalArgumentException();
		if (offset + startLength > this.length)
			throw new IllegalArgumentException();

		int deltaLength = endLength - startLength;
		int end = offset + startLength;
		int collapsedEnd = offset + endLength;

		for (int i = findMarkerIndex(offset); i < this.markers.size(); i++)
		{
			TrackedPosition marker = (TrackedPosition)this.markers.get(i);
			// The range bounds are inclusive, so markers exactly at offset or end also snap to the
			// bias side.
			if (marker.offset <= end && marker.offset >= offset)
			{
				/*
				 * Markers within the replaced range move to the side given by the bias.
				 */
				marker.offset = this.bias == MarkerBias.LEFT ? offset : collapsedEnd;
			}
			else
			{
				// Markers after the range shift by the change in length, for example 3 removed and
				// 5 inserted moves them by +2.
				marker.offset += deltaLength;
			}
		}
		this.length += deltaLength;
	}

	/**
	 * Binary search; returns the index of a marker at offset, or else of the first marker after
	 * it.
	 */
	private int findMarkerIndex(int offset)
	{
		if (this.markers.isEmpty())
			return 0;

		int hi = -1;
		int lo = this.markers.size();
		for (;;)
		{
			int mid = (hi + lo) / 2;
			if (mid == hi || mid == lo)
				return lo;

			TrackedPosition marker = (TrackedPosition)this.markers.get(mid);
			int c = offset - marker.offset;
			if (c == 0)
				lo = mid;
			else if (c < 0)
				lo = mid;
			else
				hi = mid;
		}
	}
}
