/*
 * Holds editable text as a prefix string, a StringBuilder middle and a suffix string, whose
 * concatenation is the content. Reads copy from whichever parts a range touches. An edit that lies
 * inside the middle and keeps it below the middle limit is applied in place. Any other edit
 * rebuilds the three parts so the edited range, with some text on either side, sits in the middle.
 * setText puts all text into the prefix.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GapTextBuffer implements TextStorage
{
	/*
	 * The editable part between prefix and suffix.
	 */
	private final StringBuilder middle;
	private final int maxMiddleLength;
	private final int maxPrefixLength;
	private final int suffixLimit;

	private String prefix;
	private String suffix;

	public GapTextBuffer()
	{
		this(1000, 100, 200);
	}

	public GapTextBuffer(int middleLength, int prefixLength, int suffixHalfLength)
	{
		this.middle = new StringBuilder();
		this.prefix = "";
		this.suffix = "";

		if (middleLength < 1)
			throw new IllegalArgumentException();
		if (prefixLength < 1)
			throw new IllegalArgumentException();
		// The limits must satisfy 1 <= prefixLength < suffixHalfLength < middleLength; the
		// defaults of 100, 200 and 1000 do.
		if (prefixLength >= suffixHalfLength)
			throw new IllegalArgumentException();
		if (middleLength <= suffixHalfLength)
			throw new IllegalArgumentException();

		this.maxMiddleLength = middleLength;
		this.maxPrefixLength = prefixLength;
		this.suffixLimit = suffixHalfLength;
	}

	@Override
	public int getLength()
	{
		return this.prefix.length() + this.middle.length() + this.suffix.length();
	}

	@Override
	@NotNull
	public String substring(int offset, int length)
	{
		if (offset < 0)
			throw new IllegalArgumentException();
		if (length < 0)
			throw new IllegalArgumentException();
		int end = offset + length;
		if (end > getLength())
			throw new IllegalArgumentException();

		// A range wholly inside the prefix, or wholly at or after the middle's end, is cut from
		// one string. A range within the middle alone still goes through the copy below.
		if (end <= this.prefix.length())
		{
			String content = this.prefix.substring(offset, end);

			return content;
		}
		else
		{
			int tailStart = getTailStart();
			if (offset >= tailStart)
			{
				String content = this.suffix.substring(offset - tailStart, end - tailStart);

				return content;
			}
			else
			{
				// Copies the prefix, middle and suffix pieces in turn, rebasing offset to each
				// next part. Example: prefix "ab", middle "cde" and suffix "fg" with substring(1,
				// 5) take "b", then "cde", then "f", giving "bcdef".
				char[] content = new char[length];
				int charIndex = 0;
				if (length > 0)
				{
					if (offset < this.prefix.length())
					{
						int cnt = this.prefix.length() - offset;
						this.prefix.getChars(offset, offset + cnt, content, charIndex);
						charIndex += cnt;
						offset = 0;
						length -= cnt;
					}
					else
					{
						offset -= this.prefix.length();
					}
				}
				if (length > 0)
				{
					if (offset < this.middle.length())
					{
						int cnt = Math.min(length, this.middle.length() - offset);
						this.middle.getChars(offset, offset + cnt, content, charIndex);
						charIndex += cnt;
						offset = 0;
						length -= cnt;
					}
				}
				if (length > 0)
				{
					this.suffix.getChars(offset, offset + length, content, charIndex);
				}
				return new String(content);
			}
		}
	}

	@Override
	public void replaceRange(int offset, int length, @NotNull String text)
	{
		if (offset < 0)
			throw new IllegalArgumentException();
		if (length < 0)
			throw new IllegalArgumentException();
		int end = offset + length;
		if (end > getLength())
			throw new IllegalArgumentException();

		// The in-place path needs the range to start at or after the prefix, end within the
		// middle, and leave the new middle shorter than maxMiddleLength.
		if (offset >= this.prefix.length() && end <= this.prefix.length() + this.middle.length() && this.middle.length() - length + text.length() < this.maxMiddleLength)
		{
			offset -= this.prefix.length();
			this.middle.replace(offset, offset + length, text);
		}
		else
		{
			// Rebuild the parts so that the edited range ends up in the middle.
			int deltaLength = text.length() - length;
			// middleLength counts the characters before offset that move into the new middle,
			// fewer when the text grows; falloutLength characters after end move in too, up to
			// suffixLimit. Example with the defaults and all 500 characters in the prefix,
			// replaceRange(300, 10, "xyz"): middleLength is 100, the prefix becomes [0,200), the
			// middle becomes [200,300) plus "xyz" plus [310,500), and the suffix is empty.
			int middleLength = Math.max(0, Math.min(offset, this.maxPrefixLength - Math.max(0, deltaLength)));
			int prefixLength = Math.max(0, offset - middleLength);
			int suffixLength = getLength() - end;
			int falloutLength = Math.min(suffixLength, this.suffixLimit);
			int dropLength = suffixLength - falloutLength;
			// All four pieces are read before any field changes, because substring reads the old
			// parts.
			String nextPrefix = substring(0, prefixLength);
			String nextMiddle = substring(prefixLength, middleLength);
			String nextExceedingSuffix = substring(end, falloutLength);
			String nextSuffix = substring(getLength() - dropLength, dropLength);
			this.prefix = nextPrefix;
			this.middle.setLength(0);
			this.middle.append(nextMiddle);
			this.middle.append(text);
			this.middle.append(nextExceedingSuffix);
			this.suffix = nextSuffix;
		}
	}

	@Override
	public void setText(@NotNull String text)
	{
		setContent(text, "", "");
	}

	private void setContent(@NotNull String prefix, @NotNull String middle, @NotNull String suffix)
	{
		this.prefix = prefix;
		this.middle.setLength(0);
		this.middle.append(middle);
		this.suffix = suffix;
	}

	private int getTailStart()
	{
		return this.prefix.length() + this.middle.length();
	}
}
