package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/** Contains static utility functions for various line-related actions in a StyledText control. */
public final class LineUtils {
	/** Returns the start offset and character count of the currently focused line in {@code text}. */
	public static Point getCurrentLine(StyledText text)
	{
		int caret = text.getCaretOffset();
		int line = text.getLineAtOffset(caret);
		int start = text.getOffsetAtLine(line);
		String strline = text.getLine(line);
		return new Point(start, strline.length());
	}

	/** Returns the start offset and character count of the specified line in {@code text}. */
	public static Point getLine(StyledText text, int lineIndex)
	{
		int start = text.getOffsetAtLine(lineIndex);
		String strline = text.getLine(lineIndex);
		return new Point(start, strline.length());
	}

	/** Returns the start offset and character count of the line that contains the specified offset. */
	public static Point getLineAt(StyledText text, int offset)
	{
		int lineIndex = text.getLineAtOffset(offset);
		return getLine(text, lineIndex);
	}

	/** Selects the current line of {@code text}. */
	public static void selectCurrentLine(StyledText text)
	{
		Point current = getCurrentLine(text);
		text.setSelectionRange(current.x, current.y);
	}

	/**
	 * Index of the line holding the caret.
	 */
	public static int getCaretLine(StyledText text)
	{
		return text.getLineAtOffset(text.getCaretOffset());
	}

	/**
	 * Only space and tab count as blank; other whitespace does not.
	 */
	public static boolean isBlank(char c)
	{
		return c == ' ' || c == '\t';
	}

}
