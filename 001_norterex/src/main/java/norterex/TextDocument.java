/*
 * Contract for editable text that answers line queries by offset or line index, replaces a range
 * or the whole text, and accepts listeners to notify of changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextDocument
{
	int getLength();

	@NotNull
	String getText(int offset, int length);

	int getLineAtOffset(int offset);

	int getLineStartOffset(int line);

	@NotNull
	TextRegion getLineRegion(int line);

	int getPrefixEnd();

	int countLinesInRange(int offset, int length);

	int countLineBreaks(String text);

	void setText(@NotNull String text);

	void replaceText(int offset, int length, String text);

	void addListener(@NotNull TextDocumentListener listener);

	void removeListener(@NotNull TextDocumentListener listener);
}
