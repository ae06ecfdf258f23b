package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Parses the light markup of dialog and help texts into a {@link MarkupTextBuilder}.
 * <p>
 * Always understood: {@code [url text]} for a link showing text ({@code [url]} shows the url) and
 * a backslash that makes the next character plain, e.g. {@code \/} or {@code \*}. The other marks
 * toggle a style and can be switched off, for texts such as error messages that contain paths:
 * <ul>
 * <li>italic: {@code /italic/} and {@code _underlined_}</li>
 * <li>bold: {@code *bold*}, and {@code "* "} or {@code "# "} at the start of a line for a bullet</li>
 * <li>code: {@code `monospace`}</li>
 * </ul>
 */
public final class DialogOptions {
	private final boolean italic;
	private final boolean bold;
	private final boolean code;

	/**
	 * All marks are understood.
	 */
	public DialogOptions() {
		this(true, true, true);
	}

	public DialogOptions(boolean italic, boolean bold, boolean code) {
		this.italic = italic;
		this.bold = bold;
		this.code = code;
	}

	@NotNull
	public MarkupTextBuilder parse(@NotNull String markup) {
		final MarkupTextBuilder builder = new MarkupTextBuilder();
		final StringBuilder plain = new StringBuilder();
		boolean inBold = false;
		boolean inItalic = false;
		boolean inUnderline = false;
		boolean inCode = false;

		final int length = markup.length();
		for (int i = 0; i < length; i++) {
			final char c = markup.charAt(i);

			// Inside a link everything up to the closing bracket is its target and text.
			if (builder.pendingText != null) {
				if (c == ']') {
					builder.flushPendingLine();
				}
				else {
					builder.pendingText.append(c);
				}
				continue;
			}

			if (c == '\\' && i + 1 < length) {
				plain.append(markup.charAt(++i));
				continue;
			}

			if (c == '[' && markup.indexOf(']', i + 1) > i + 1) {
				flush(builder, plain);
				// A bullet marker before the link records its offset before the link text.
				if (builder.pendingSpan) {
					builder.closeSpan();
				}
				// Marks where the link text starts; a style that is on ends here and goes on after
				// the link.
				builder.toggleStyle(false, false, false, false);
				builder.pendingText = new StringBuilder();
				continue;
			}

			if (bold && (c == '*' || c == '#') && i + 1 < length && markup.charAt(i + 1) == ' '
			    && (plain.length() == 0 ? builder.isAtLineStart() : plain.charAt(plain.length() - 1) == '\n')) {
				flush(builder, plain);
				builder.pendingSpan = true;
				i++;
				continue;
			}

			if (bold && c == '*' || italic && (c == '/' || c == '_') || code && c == '`') {
				flush(builder, plain);
				builder.toggleStyle(c == '*', c == '/', c == '_', c == '`');
				inBold ^= c == '*';
				inItalic ^= c == '/';
				inUnderline ^= c == '_';
				inCode ^= c == '`';
				continue;
			}

			plain.append(c);
		}

		// An unclosed link is kept as plain text.
		if (builder.pendingText != null) {
			final String unclosed = builder.pendingText.toString();
			builder.pendingText = null;
			plain.append('[').append(unclosed);
		}
		flush(builder, plain);

		// Styles still open at the end reach to the end of the text.
		if (inBold || inItalic || inUnderline || inCode) {
			builder.toggleStyle(inBold, inItalic, inUnderline, inCode);
		}
		if (builder.pendingSpan) {
			builder.closeSpan();
		}
		return builder;
	}

	private static void flush(@NotNull MarkupTextBuilder builder, @NotNull StringBuilder plain) {
		if (plain.length() > 0) {
			builder.appendFrom(plain.toString(), 0, false);
			plain.setLength(0);
		}
	}
}
