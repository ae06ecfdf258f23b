package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps between offsets and lines of a text and follows its edits.
 */
public interface LineOffsetModel
{
	/**
	 * Returns the line that contains the offset.
	 */
	int lineStart(int offset);

	/**
	 * Returns the start offset of the line.
	 */
	int lineEnd(int line);

	/**
	 * Returns the range of the line without its separator.
	 */
	@NotNull
	TextRegion lineSpan(int line);

	/**
	 * Returns the number of lines.
	 */
	int getCharCount();

	/**
	 * Returns the number of line breaks within the range.
	 */
	int offsetAt(int offset, int length);

	/**
	 * Returns the number of line breaks in the text.
	 */
	int lineCountOf(@NotNull String text);

	void setText(@NotNull String text);

	void replaceRange(int offset, int length, @NotNull String text);
}
