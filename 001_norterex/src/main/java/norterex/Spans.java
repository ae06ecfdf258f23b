package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates {@link TextRegion} ranges and places offsets relative to them.
 */
final class Spans
{
	private Spans()
	{
	}

	@NotNull
	public static TextRegion create(int start, int length)
	{
		if (start < 0)
			throw new IllegalArgumentException();
		if (length < 0)
			throw new IllegalArgumentException();

		return new TextRegion(start, length);
	}

	/**
	 * Returns a negative number if the offset lies before the span, a positive number if it lies
	 * beyond it, and zero if it lies within it; with endInclusive the offset right after the span's
	 * last character counts as within it.
	 */
	public static int compare(@NotNull TextRegion span, int offset, boolean endInclusive)
	{
		if (offset < span.getStart())
			return -1;

		int end = span.getStart() + span.getLength();
		if (offset < end || endInclusive && offset == end)
			return 0;

		return 1;
	}
}
