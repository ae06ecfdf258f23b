package norterex;

import org.eclipse.swt.custom.StyledText;

/**
 * Editor action that replaces a misspelled word, from start to end (exclusive), by a suggestion,
 * which is also its title.
 */
class ReplaceWordAction extends Action {

	final StyledText text;
	final int start;
	final int end;
	final String replacement;

	ReplaceWordAction(StyledText text, int start, int end, String replacement) {
		super(replacement);
		this.text = text;
		this.start = start;
		this.end = end;
		this.replacement = replacement;
	}

	@Override
	protected void execute() {
		// StyledText takes a start and a length, so end becomes end - start; when end equals
		// start, the replacement is only inserted.
		text.replaceTextRange(start, end - start, replacement);
	}

}
