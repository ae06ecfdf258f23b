package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class IndentAction extends KeyAction
{
	private final boolean dedent;
	private final FontSettings settings;

	public static void bindTab(@NotNull SpacedStyledText store, @NotNull FontSettings settings)
	{
		store.bindKey(SWT.TAB,             new IndentAction(false, settings));
		store.bindKey(SWT.SHIFT | SWT.TAB, new IndentAction(true, settings));
	}

	private IndentAction(boolean dedent, FontSettings settings)
	{
		this.dedent = dedent;
		this.settings = settings;
	}

	protected boolean requiresEditable()
	{
		return true;
	}

	@Override
	protected void apply(StyledText text)
	{
		Point selrange = text.getSelection();
		// Clamped to 1 so the modulo and padding loops below never divide by zero or run forever.
		final int tabWidth = Math.max(text.getTabs(), 1);

		int idxLineBegin = text.getLineAtOffset(selrange.x);
		int idxLineEnd = text.getLineAtOffset(selrange.y);

		// Tab on a single line replaces the selection with an indent; every other case shifts
		// whole lines.
		if (idxLineBegin == idxLineEnd && !this.dedent)
		{
			// empty selection or single line...
			indentSelection(text, idxLineBegin, selrange, tabWidth);
		}
		else
		{
			// A selection ending exactly at the start of a later line leaves that line out; otherwise
			// the end line is included, as the loops treat idxLineEnd as exclusive.
			if (selrange.y > text.getOffsetAtLine(idxLineEnd) || idxLineBegin == idxLineEnd)
				++idxLineEnd;

			// collapse the selection to its end
			text.setSelection(selrange.y);

			if (this.dedent)
			{
				// Dedent widens the selection start to the line start so the removed whitespace
				// cannot leave it mid-line.
				selrange.x = text.getOffsetAtLine(idxLineBegin);
				unindentLines(text, idxLineBegin, idxLineEnd, tabWidth);
			}
			else
			{
				indentLines(text, tabWidth, idxLineBegin, idxLineEnd);
			}

			Point newSelection = text.getSelection();
			text.setSelection(selrange.x, newSelection.y);
		}
	}

	/**
	 * If any affected line starts with a tab, tabs are used even when spaces are configured, so a
	 * block never mixes both.
	 */
	private void indentLines(StyledText text, final int tabWidth, int idxLineBegin, int idxLineEnd)
	{
		String indent = "\t";
		if (this.settings.isTabToSpaces()) {
			indent = StringUtils.padEnd("", tabWidth, ' ');
			// check whether to insert spaces or tabs
			for (int li = idxLineBegin; li < idxLineEnd; ++li) {
				if (text.getLine(li).startsWith("\t")) {
					// tab character found -- fall back to tabs
					indent = "\t";
					break;
				}
			}
		}

		// insert the indent string
		for (int li = idxLineBegin; li < idxLineEnd; ++li) {
			String lin = text.getLine(li);
			int liofs = text.getOffsetAtLine(li);
			// Empty lines get no indent, to avoid adding trailing whitespace.
			if (lin.length() > 0)
				text.replaceTextRange(liofs, 0, indent);
		}
	}

	/**
	 * Removes at most one indent level per line: up to tabWidth leading spaces, or one leading tab
	 * when no space comes before it.
	 */
	private void unindentLines(StyledText text, int idxLineBegin, int idxLineEnd, final int tabWidth)
	{
		for (int li = idxLineBegin; li < idxLineEnd; ++li)
		{
			String lin = text.getLine(li);
			int liofs = text.getOffsetAtLine(li);

			// remove one tab / indent width
			int foundWhitespace = 0, liin = 0, last = Math.min(tabWidth, lin.length());
			while (liin < last)
			{
				char c = lin.charAt(liin);
				if (c == ' ') {
					++foundWhitespace;
					++liin;
				} else {
					if (c == '\t' && foundWhitespace == 0) {
						++foundWhitespace;
					}
					break;
				}
			}

			if (foundWhitespace > 0) {
				text.replaceTextRange(liofs, foundWhitespace, "");
			}
		}
	}

	/** Indents the current selection. */
	private void indentSelection(StyledText text, int linebegin, Point selrange, int tabWidth)
	{
		String indent = "\t";
		if (this.settings.isTabToSpaces()) {
			int lineStartOfs = text.getOffsetAtLine(linebegin);
			// StyledText.getText takes an inclusive end, hence selrange.x-1.
			String sofar = (selrange.x > lineStartOfs) ? text.getText(lineStartOfs, selrange.x-1) : "";

			if (selrange.x == selrange.y) {
				// empty selection -- we have to figure out which indent would make sense
				if (sofar.endsWith(" ")) {
					// pad up to the next tab stop
					indent = createIndent(StringUtils.displayWidth(sofar, tabWidth), tabWidth);
				}
			} else if (selrange.x > lineStartOfs) {
				// see if the string leading up to the selection is an indent we can match
				if (sofar.endsWith(" ")) {
					// simple case when the indent is uniform (pure spaces)
					indent = createIndent(selrange.x - lineStartOfs, tabWidth);
				}
				else if (sofar.startsWith(" "))
				{
					// mixed case -- expand the indent string
					StringBuilder indentExpander = new StringBuilder();
					for (int i = 0; i < sofar.length(); ++i) {
						char c = sofar.charAt(i);
						if (c == ' ') {
							indentExpander.append(c);
						} else if (c == '\t'){
							do {
								indentExpander.append(' ');
							} while (indentExpander.length() % tabWidth != 0);
						} else {
							// we've got an incompatible character
							indentExpander = null;
							break;
						}
					}

					if (indentExpander != null) {
						// create a valid indent string
						do {
							indentExpander.append(' ');
						} while (indentExpander.length() % tabWidth != 0);

						indent = indentExpander.toString();
						selrange.x = lineStartOfs;
					}
				}
			}
		}

		// replace the selection with the indent string
		text.replaceTextRange(selrange.x, selrange.y - selrange.x, indent);
		text.setSelection(selrange.x + indent.length());
	}

	/**
	 * Pads to the next tab stop, always adding at least one space. Example: column 6, tabWidth 4
	 * gives 2 spaces.
	 */
	private String createIndent(int columnBegin, int tabWidth)
	{
		StringBuilder indent = new StringBuilder();
		do {
			indent.append(' ');
		} while (((columnBegin + indent.length()) % tabWidth) != 0);
		return indent.toString();
	}
}
