/*
 * Steps backward through a StyledText one character at a time, starting from an offset between
 * zero and the character count.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;

final class BackwardCharIterator
{
	private final StyledText text;
	private int offset;

	private BackwardCharIterator(StyledText text)
	{
		this.text = text;
	}

	public BackwardCharIterator(StyledText text, int startOffset)
	{
		this(text);
		Assertions.check(startOffset >= 0 && startOffset <= text.getCharCount());
		this.offset = startOffset;
	}

	public boolean hasPrevious()
	{
		return this.offset > 0;
	}

	public char previous()
	{
		--this.offset;
		// Moves first, then reads one character; getText takes an inclusive end, so equal bounds
		// give exactly one.
		return this.text.getText(this.offset, this.offset).charAt(0);
	}

	public void setOffset(int offset)
	{
		Assertions.check(offset >= 0 && offset < this.text.getCharCount());
		this.offset = offset;
	}
}
