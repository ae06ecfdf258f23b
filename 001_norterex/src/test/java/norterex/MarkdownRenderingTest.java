package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Markdown of pull-request descriptions and comments through the program's flexmark renderer, and
 * the light markup of release notes and system property descriptions through its own parser.
 */
class MarkdownRenderingTest {

	/** Records the text with the style in force as {B}, {I}, {M}, {S} marks, and links as <text|url>. */
	private static final class Recorder implements StyledTextSink {
		final StringBuilder out = new StringBuilder();
		/**
		 * Marks follow the setters' state as of the next appended text, not as of the call.
		 */
		private boolean bold, italic, strike, mono;
		private String style = "";

		private void append(String text) {
			String now = (bold ? "B" : "") + (italic ? "I" : "") + (mono ? "M" : "") + (strike ? "S" : "");
			// A mark is written only when the style changes, so "{}" marks a return to plain text,
			// and text in an unchanged style gets no mark.
			if (!now.equals(style)) {
				out.append('{').append(now).append('}');
				style = now;
			}
			out.append(text);
		}

		public void setBold(boolean bold) { this.bold = bold; }
		public void setItalic(boolean italic) { this.italic = italic; }
		public void setUnderline(boolean underline) {}
		public void setStrikethrough(boolean strikethrough) { this.strike = strikethrough; }
		public void setMonospace(boolean monospace) { this.mono = monospace; }
		public void setIndentLevel(int indentLevel) {}
		public void setBackground(ColorValue background) {}
		public ColorValue getForeground() { return null; }
		public void setForeground(ColorValue foreground) {}
		public void setLineBackground(ColorValue color) {}
		public int getLength() { return out.length(); }
		/**
		 * Null or empty text appends nothing, so it never writes a style mark.
		 */
		public void getLogger(String value) { if (value != null && !value.isEmpty()) append(value); }
		public void setPath(String value) {}
		public void setUrl(String value) {}
		public void setLabel(String value) {}
		public void setMessage(String value) {}
		public void setPair(String text, String url) { append("<" + text + "|" + url + ">"); }
		public void setValue(String text, ColorValue value) {}
		/**
		 * Pads with newlines until the output ends in count of them, and never at the very start.
		 * For example, count 2 after "a\n" appends one.
		 */
		public void setIndex(int count) {
			while (out.length() > 0 && !out.toString().endsWith("\n".repeat(count))) out.append('\n');
		}
		/**
		 * Null appends nothing, true a numbered marker "1. ", false a bullet "* ".
		 */
		public void setFlag(Boolean flag) { out.append(flag == null ? "" : flag ? "1. " : "* "); }
	}

	/**
	 * Only "#n" becomes a link, for example "#12" to .../issues/12. Everything else returns null
	 * and stays plain text.
	 */
	private static final LinkCreator LINKS = link -> link.startsWith("#") ? "https://host/issues/" + link.substring(1) : null;

	private static String render(String markdown) {
		Recorder recorder = new Recorder();
		MarkdownRenderer.render(markdown, recorder, LINKS);
		return recorder.out.toString();
	}

	@Test
	void pullRequestDescription() {
		String description = """
				# Fix login

				Makes *retries* **bounded**, drops ~~sleep~~ and `wait()`.
				Fixes #12, thanks @alice.

				- one
				- two

				> quoted

				```
				code()
				```""";
		// The heading comes out bold, the quote italic and the fenced block monospace, each
		// followed by a blank line.
		assertEquals("{B}Fix login\n\n"
				+ "{}Makes {I}retries{} {B}bounded{}, drops {S}sleep{} and  {M}wait(){} .\n"
				+ "Fixes <#12|https://host/issues/12>, thanks @alice.\n\n"
				+ "* one\n* two\n\n"
				+ "{I}quoted\n\n"
				+ "{M}code()\n\n", render(description));

		StyledTextBuilder builder = new StyledTextBuilder();
		// The builder keeps only the text: the styles and list markers are dropped.
		MarkdownRenderer.render("a **b**\n\n- c", builder, LinkCreator.IDENTITY);
		assertEquals("a b\n\nc", builder.getText());
	}

	@Test
	void linksBreaksAndEntitiesKeepTheirText() {
		String comment = """
				See [the docs][d], [d], [missing][nope], <https://x.example/a> and [inline](https://i.example).
				line one \s
				line two\\
				line three &amp; \\*no emphasis\\*

				[d]: https://d.example""";
		// An undefined reference keeps only its text. Two trailing spaces and a trailing backslash
		// both give line breaks, and entities and escapes become their characters.
		assertEquals("See <the docs|https://d.example>, <d|https://d.example>, missing, "
				+ "<https://x.example/a|https://x.example/a> and <inline|https://i.example>.\n"
				+ "line one\nline two\nline three & *no emphasis*\n\n", render(comment));
		assertEquals("a & b\nc https://x.example", MarkdownRenderer.toPlainText("a &amp; b  \nc <https://x.example>"));
	}

	@Test
	void summaryIsTheFirstSentenceOfThePlainText() {
		// The sentence ends at a period followed by more text. The period inside "v1.2" and a
		// period with a space on both sides do not end it.
		assertEquals("Fix the parser", CommentUtils.firstSentence("**Fix** the parser. Then more"));
		assertEquals("Bump to v1.2 now", CommentUtils.firstSentence("Bump to v1.2 now"));
		assertEquals("Title", CommentUtils.firstSentence("# Title\n\nBody. More"));
		assertEquals("a . b", CommentUtils.firstSentence("a . b"));
	}

	@Test
	void lightMarkupOfNotesAndPropertyDescriptions() {
		Recorder recorder = new Recorder();
		// Light markup: *bold*, /italic/, `mono`, and [url text] links. A link without text shows
		// the URL without its scheme.
		StyledTextBuilder.parseInto("Set to *true* for /all/ `repos`, see [https://x.example/p the page] or [http://y.example].\n"
				+ "* first\n* second \\*not bold\\*", recorder);
		assertEquals("Set to {B}true{} for {I}all{} {M}repos{}, see <the page|https://x.example/p> or <y.example|http://y.example>.\n"
				+ "* first\n* second *not bold*", recorder.out.toString());
	}
}
