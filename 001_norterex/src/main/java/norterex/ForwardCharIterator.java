package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class ForwardCharIterator
{
	private final StyledText text;
	private int offset;

	public static ForwardCharIterator create(@NotNull StyledText text, int startOffset)
	{
		// The buffer size is ignored by the constructor.
		return new ForwardCharIterator(text, startOffset, 100);
	}

	private ForwardCharIterator(StyledText text, int startOffset, int bufferSize)
	{
		Assertions.check(startOffset >= 0 && startOffset <= text.getCharCount());
		this.text = text;
		this.offset = startOffset;
	}

	public boolean hasNext()
	{
		// True while a character exists at the current offset, including the final character of the
		// text.
		return this.offset < text.getCharCount();
	}

	public char next()
	{
		if (!hasNext()) {
			throw new IllegalArgumentException("No next character available");
		}

		// Reads the character at offset only; getText takes an inclusive end.
		char result = this.text.getText(this.offset, this.offset).charAt(0);
		++this.offset;
		return result;
	}
}
