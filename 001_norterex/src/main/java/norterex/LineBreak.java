/*
 * Records one line separator in a string: where it starts and its one or two characters. Negative
 * offsets, lengths outside 1 to 2, and ranges past the string's end are rejected.
 */
package norterex;

final class LineBreak
{
	protected final int offset;

	protected final String text;

	protected LineBreak(int offset, int maxLength, String s)
	{
		if (offset < 0)
			throw new IllegalArgumentException();
		if (maxLength < 1)
			throw new IllegalArgumentException();
		if (maxLength > 2)
			throw new IllegalArgumentException();
		if (offset + maxLength > s.length())
			throw new IllegalArgumentException();

		this.offset = offset;
		this.text = s.substring(offset, offset + maxLength);
	}

	protected int getLength()
	{
		return this.text.length();
	}
}
