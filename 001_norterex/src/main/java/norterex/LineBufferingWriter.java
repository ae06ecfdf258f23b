/*
 * Writes text and links to a StyledTextSink and turns bold off once, at the first newline it sees,
 * whether that newline arrives in text or in a link.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LineBufferingWriter implements LinkSink {
	private boolean atLineStart;
	final StyledTextSink target;

	LineBufferingWriter(CommitInfoWriter owner, StyledTextSink target) {
		this.target = target;
		atLineStart = true;
	}

	@Override
	public void appendText(@NotNull String text) {
		if (text == null) {
			nullCheckFailed(0);
		}
		// Only the first newline matters. The text before it is written, bold is switched off, and
		// the rest, starting at the newline, follows. For example, "Title\nBody" writes "Title",
		// then "\nBody" with bold off.
		if (atLineStart) {
			int lineBreak = text.indexOf("\n");
			if (lineBreak >= 0) {
				target.getLogger(text.substring(0, lineBreak));
				target.setBold(false);
				text = text.substring(lineBreak);
				atLineStart = false;
			}
		}
		target.getLogger(text);
	}

	@Override
	public void appendLink(@NotNull String text, @NotNull String url) {
		if (text == null) {
			nullCheckFailed(1);
		}
		if (url == null) {
			nullCheckFailed(2);
		}
		target.setPair(text, url);
		// The link is written before bold is turned off, so a link that holds the first newline is
		// written whole in the earlier style.
		if (atLineStart && text.contains("\n")) {
			target.setBold(false);
			atLineStart = false;
		}
	}

	private static void nullCheckFailed(int lind) {
		Object[] classInvocationTuple;
		switch (lind) {
		case 2:
			classInvocationTuple = new Object[] { "1" };
			break;
		default:
			classInvocationTuple = new Object[] { "0" };
		}
		String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null",
				classInvocationTuple);
		throw new IllegalArgumentException(exceptionMessage);
	}
}
