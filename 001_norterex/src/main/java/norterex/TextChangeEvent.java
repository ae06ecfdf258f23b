/*
 * Holds one text edit: the document it targets, the start offset, the replaced length and the new
 * text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextChangeEvent
{
	private final TextDocument document;
	public final int offset;
	public final int length;
	public final String text;

	public TextChangeEvent(@NotNull TextDocument document, int offset, int length, String text)
	{
		this.document = document;
		this.offset = offset;
		this.length = length;
		this.text = text;
	}
}
