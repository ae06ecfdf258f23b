/*
 * Handles Enter by inserting the line delimiter; the Shift bindings first move the caret to the
 * end of its line, so the current line is not split. With smart-enter auto-indent on, the
 * delimiter is followed by the leading blanks of the current line, or of the nearest non-empty
 * line above when empty lines are ignored, and an empty selection may first grow over the blanks
 * around the caret so they are replaced.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class NewlineAction extends KeyAction
{
	private final boolean autoIndent;
	private final FontSettings settings;

	public static void bindNewline(@NotNull SpacedStyledText store, @NotNull FontSettings settings)
	{
		NewlineAction action = new NewlineAction(false, settings);
		store.bindKey(SWT.CR, action);
		store.bindKey(SWT.KEYPAD_CR, action);

		action = new NewlineAction(true, settings);
		store.bindKey(SWT.SHIFT | SWT.CR, action);
		store.bindKey(SWT.SHIFT | SWT.KEYPAD_CR, action);
	}

	private NewlineAction(boolean insertLine, FontSettings settings) {
		this.autoIndent = insertLine;
		this.settings = settings;
	}

	protected boolean requiresEditable()
	{
		return true;
	}

	@Override
	protected void apply(StyledText text)
	{
		// Set only for the Shift+Enter bindings.
		if (this.autoIndent) {
			moveToLineEnd(text);
		}

		String indent = text.getContent().getLineDelimiter();
		if (this.settings.isSmartEnterAutoIndent()) {
			indent = copyIndent(text, indent);

			// "select indent" feature
			if (text.getSelectionCount() == 0) {
				selectIndentWord(text);
			}
		}

		// insert replaces the selection, so the caret goes to the selection start plus the
		// inserted length.
		int targetofs = text.getSelection().x;
		text.insert(indent);
		text.setSelection(targetofs + indent.length());
	}

	private void moveToLineEnd(StyledText text)
	{
		int lineIndex = text.getLineAtOffset(text.getCaretOffset());
		int lineOfs = text.getOffsetAtLine(lineIndex);
		text.setSelection(lineOfs + text.getLine(lineIndex).length());
	}

	private String copyIndent(StyledText text, String prefix)
	{
		final Point currentLine;
		if (this.settings.isSmartEnterIgnoreEmptyLines()) {
			int lineIndex = LineUtils.getCaretLine(text);
			// If every line up to the first is empty, the loop leaves line zero's info, and only
			// the prefix is returned.
			Point lineinfo = null;
			while (lineIndex >= 0) {
				lineinfo = LineUtils.getLine(text, lineIndex);
				if (lineinfo.y > 0)
					break;
				lineIndex--;
			}
			currentLine = lineinfo;
		} else {
			currentLine = LineUtils.getCurrentLine(text);
		}

		StringBuilder lineIndent = new StringBuilder(currentLine.y);
		lineIndent.append(prefix);

		int indentOfs = currentLine.x, indentEnd = indentOfs + currentLine.y;

		// Copies leading spaces and tabs up to the first other character, e.g. a line starting
		// with a tab, two spaces and x gives the prefix plus those three blanks.
		for (int i = indentOfs; i < indentEnd; ++i) {
			char c = text.getTextRange(i, 1).charAt(0);
			if (!LineUtils.isBlank(c))
				break;

			lineIndent.append(c);
		}

		return lineIndent.toString();
	}

	private void selectIndentWord(StyledText text)
	{
		if (!this.settings.isSmartEnterDeleteWhitespace()) {
			return;
		}

		Point currentLine = LineUtils.getCurrentLine(text);
		if (currentLine.y == 0)
			return;

		// Example: in "foo   bar" with the caret at 5, the two scans widen the range to 3..6, so
		// Enter replaces all three spaces.
		int caretOfs = text.getCaretOffset(), idxWordBegin = caretOfs, idxWordEnd = caretOfs;
		for (int idx = caretOfs - 1; idx >= currentLine.x; --idx) {
			char c = text.getTextRange(idx, 1).charAt(0);
			if (!LineUtils.isBlank(c))
				break;
			idxWordBegin = idx;
		}

		for (int idx = caretOfs, last = currentLine.x + currentLine.y; idx < last; ++idx) {
			char c = text.getTextRange(idx, 1).charAt(0);
			if (!LineUtils.isBlank(c))
				break;
			idxWordEnd = idx + 1;
		}

		text.setSelection(idxWordBegin, idxWordEnd);
	}
}
