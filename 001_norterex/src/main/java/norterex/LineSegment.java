package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line: its start offset, its length including the separator, and the separator text.
 */
final class LineSegment
{
	/**
	 * <p>
	 * An interned string instance, containing the line separators.
	 * </p>
	 */
	final String text;

	/**
	 * <p>
	 * The offset, measured from the beginning of the edited text to the beginning of the line.
	 * </p>
	 */
	int offset;

	/**
	 * <p>
	 * The length of the line in characters, including the following line separators.
	 * </p>
	 */
	int length;

	/**
	 * <p>
	 * Creates a new instance.
	 * </p>
	 *
	 * @param offset
	 *           The offset of the text within the document.
	 * @param length
	 *           The length in character to the end of the line.
	 * @param s
	 *           The line separator text.
	 */
	protected LineSegment(int offset, int length, @NotNull String s)
	{
		if (offset < 0)
			throw new IllegalArgumentException();
		// The length must at least cover the separator.
		if (length < s.length())
			throw new IllegalArgumentException();

		this.offset = offset;
		this.length = length;
		// Interned, because only a few distinct separators occur.
		this.text = s.intern();
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(this.offset);
		builder.append("+");
		builder.append(this.length);
		builder.append(" ");
		if ("\n".equals(this.text))
		{
			builder.append("\\n");
		}
		else if ("\r\n".equals(this.text))
		{
			builder.append("\\r\\n");
		}
		else if ("\r".equals(this.text))
		{
			builder.append("\\r");
		}
		else
		{
			builder.append(this.text);
		}
		return builder.toString();
	}
}
