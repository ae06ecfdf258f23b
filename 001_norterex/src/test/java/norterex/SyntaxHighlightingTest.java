package norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;

/**
 * Syntax colouring of the text views, headless: the language picked by file name from the editor
 * settings, the ANTLR lexers under their token mappers, and the style colours of the light scheme.
 */
class SyntaxHighlightingTest {

	private static NamedRowSource rows(String text) {
		// The limit of -1 keeps trailing empty strings, so a text ending in '\n' gets a last empty
		// row; without it that row would be dropped and the row count would be one short.
		List<String> lines = Arrays.asList(text.split("\n", -1));
		return new NamedRowSource() {
			public int getRowCount() { return lines.size(); }
			public String getRowName(int index) { return lines.get(index); }
		};
	}

	/** The kind of the token covering the first occurrence of part in text, as a diff view gets it. */
	private static TokenKind2 kindOf(Language language, String text, String part) {
		// Unlike rows(), each line keeps its '\n', so the lengths summed below add up to offsets
		// in the whole text.
		List<String> lines = new ArrayList<>();
		int start = 0;
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', start)) {
			lines.add(text.substring(start, i + 1));
			start = i + 1;
		}
		// The rest after the last '\n' is always added, even when empty, so a text ending in '\n'
		// has an empty last row here too.
		lines.add(text.substring(start));
		TokenSpan[][] spans = SyntaxHighlighter.getTokenSpans(TextLines.fromList(lines), language);
		int offset = text.indexOf(part);
		for (int row = 0; row < lines.size(); row++) {
			// The first row whose length exceeds the remaining offset holds the part. For "#
			// c\nkey", "key" is at offset 4; row 0 is 4 chars long, so the offset becomes 0 in row
			// 1.
			if (offset < lines.get(row).length()) {
				for (TokenSpan span : spans[row]) {
					if (span.getStart() <= offset && offset < span.getEnd()) {
						return span.getKind();
					}
				}
				// This is also where a part missing from the text ends up: indexOf gives -1, row 0
				// takes it, and no span covers -1.
				throw new AssertionError("no token at '" + part + "'");
			}
			offset -= lines.get(row).length();
		}
		throw new AssertionError(part);
	}

	@Test
	void javaFileInTheEditorGetsTheSchemeColours() {
		UndoEvent editorSettings = new UndoEvent(SettingsSection.create());
		Language java = editorSettings.getSyntaxHighlighting().findLanguage("Main.java");
		assertEquals(Language.Java, java);

		String line = "return 42 + \"s\"; // end";
		SyntaxHighlighter highlighter = new SyntaxHighlighter(java);
		highlighter.loadLines(rows("/* c */\n" + line));
		EditorColors scheme = editorSettings.getLightColors();
		// One colour per char of row 1, so an index into line picks the colour of that char.
		Color[] colors = highlighter.getColors(1, line.length(), scheme::getColor);

		assertEquals(Colors.GRAY, highlighter.getColors(0, 7, scheme::getColor)[3], "comment");
		assertEquals(Colors.DARK_GREEN, colors[0], "keyword");
		assertEquals(Colors.BLUE, colors[line.indexOf("42")], "number");
		// "return" has no 's', so the first 's' is the one inside the string literal.
		assertEquals(new Color(192, 0, 192), colors[line.indexOf('s')], "string");
		assertEquals(new Color(225, 40, 40), colors[line.indexOf(';')], "punctuation");
		assertEquals(Colors.GRAY, colors[line.indexOf("end")], "comment");
	}

	@Test
	void keywordsStringsCommentsAndNumbersPerLanguage() {
		String java = "@Override public long f() { return 0x1F + 'c' + \"a\\tb\"; } /** doc */ // end";
		assertEquals(TokenKind2.ANNOTATION, kindOf(Language.Java, java, "@Override"));
		assertEquals(TokenKind2.KEYWORD, kindOf(Language.Java, java, "return"));
		assertEquals(TokenKind2.TYPE, kindOf(Language.Java, java, "long"));
		assertEquals(TokenKind2.LITERAL, kindOf(Language.Java, java, "0x1F"));
		// The kind is read at the start of the part, here the 'a' before the escape.
		assertEquals(TokenKind2.STRING_CONTENT, kindOf(Language.Java, java, "a\\t"));
		assertEquals(TokenKind2.ESCAPE, kindOf(Language.Java, java, "\\t"));
		assertEquals(TokenKind2.COMMENT_CONTENT, kindOf(Language.Java, java, "doc"));
		assertEquals(TokenKind2.COMMENT_CONTENT, kindOf(Language.Java, java, " end"));

		String json = "{\"k\": [-1.5e3, true, null, \"v\"]} // c";
		assertEquals(TokenKind2.STRING, kindOf(Language.JSON, json, "\"k\""));
		assertEquals(TokenKind2.LITERAL, kindOf(Language.JSON, json, "-1.5e3"));
		assertEquals(TokenKind2.LITERAL, kindOf(Language.JSON, json, "true"));
		assertEquals(TokenKind2.PUNCTUATION, kindOf(Language.JSON, json, "["));
		assertEquals(TokenKind2.COMMENT, kindOf(Language.JSON, json, "// c"));

		String properties = "# c\nkey.name = some \\\n  value\n";
		assertEquals(TokenKind2.COMMENT, kindOf(Language.Properties, properties, "# c"));
		assertEquals(TokenKind2.ATTRIB_NAME, kindOf(Language.Properties, properties, "key.name"));
		assertEquals(TokenKind2.PUNCTUATION, kindOf(Language.Properties, properties, "="));
		// The part begins on the continuation line after the trailing backslash, which still
		// counts as the value.
		assertEquals(TokenKind2.ATTRIB_VALUE, kindOf(Language.Properties, properties, "  value"));

		String python = "#!/usr/bin/python\ndef f(x=1.5):\n    return 'a' if x else None  # c\n";
		assertEquals(TokenKind2.PRAGMA_SHEBANG, kindOf(Language.Python, python, "#!"));
		assertEquals(TokenKind2.KEYWORD, kindOf(Language.Python, python, "def"));
		assertEquals(TokenKind2.LITERAL, kindOf(Language.Python, python, "1.5"));
		// The part starts at the indentation, so this is the kind of the leading spaces, not of
		// the keyword.
		assertEquals(TokenKind2.WHITESPACE_IMPORTANT, kindOf(Language.Python, python, "    return"));
		assertEquals(TokenKind2.STRING, kindOf(Language.Python, python, "'a'"));
		assertEquals(TokenKind2.LITERAL, kindOf(Language.Python, python, "None"));
		assertEquals(TokenKind2.COMMENT, kindOf(Language.Python, python, "# c"));

		String xml = "<?xml version=\"1.0\"?><!-- c --><a b=\"v\">t &amp; u</a>";
		assertEquals(TokenKind2.TAG, kindOf(Language.XML, xml, "<?xml"));
		assertEquals(TokenKind2.COMMENT, kindOf(Language.XML, xml, "<!--"));
		// The first "a b" is in "<a b=", so the kind is read at the element name.
		assertEquals(TokenKind2.TAG, kindOf(Language.XML, xml, "a b"));
		assertEquals(TokenKind2.ATTRIB_NAME, kindOf(Language.XML, xml, "b="));
		assertEquals(TokenKind2.ATTRIB_VALUE, kindOf(Language.XML, xml, "\"v\""));
		assertEquals(TokenKind2.ESCAPE, kindOf(Language.XML, xml, "&amp;"));

		String html = "<p class=x>Hi</p><script>var s = 'q'; // c\n</script>";
		assertEquals(TokenKind2.TAG, kindOf(Language.HTML, html, "p class"));
		// An unquoted value: the kind is read at the 'x' before '>'.
		assertEquals(TokenKind2.ATTRIB_VALUE, kindOf(Language.HTML, html, "x>"));
		assertEquals(TokenKind2.PLAIN_TEXT, kindOf(Language.HTML, html, "Hi"));
		assertEquals(TokenKind2.KEYWORD, kindOf(Language.HTML, html, "var"));
		assertEquals(TokenKind2.STRING, kindOf(Language.HTML, html, "'q'"));
		assertEquals(TokenKind2.COMMENT, kindOf(Language.HTML, html, "// c"));
		assertEquals(TokenKind2.TAG, kindOf(Language.HTML, html, "</script"), "the script ends at its end tag");
	}

	@Test
	void tokensOverLineEndsAndSurrogatePairsKeepTheirColumns() {
		// a block comment over three rows, an unterminated string that ends at its line, and an
		// emoji (two chars, one code point) before a keyword
		String text = "/* a\nb\nc */ int x = \"open\nreturn \"\uD83D\uDE00\" + x; // \uD83D\uDE00 end";
		SyntaxHighlighter highlighter = new SyntaxHighlighter(Language.Java);
		highlighter.loadLines(rows(text));

		assertEquals(StyleKind.COMMENT, highlighter.getTokenAt(1, 0));
		assertEquals(StyleKind.COMMENT, highlighter.getTokenAt(2, 3));
		assertEquals(StyleKind.TYPE, highlighter.getTokenAt(2, 5));
		// The column is one past the last char of row 2, where the unterminated string meets its
		// line end.
		assertEquals(StyleKind.INVALID, highlighter.getTokenAt(2, "c */ int x = \"open".length()), "the line end of an unterminated string");
		assertEquals(StyleKind.KEYWORD, highlighter.getTokenAt(3, 0));
		String last = text.substring(text.lastIndexOf('\n') + 1);
		// The low surrogate of the emoji inside the string: columns count chars, so both halves of
		// the pair are styled.
		assertEquals(StyleKind.STRING, highlighter.getTokenAt(3, last.indexOf('\uDE00')));
		// The +1 steps past the space onto the 'x'.
		assertEquals(StyleKind.IDENTIFIER, highlighter.getTokenAt(3, last.indexOf(" x;") + 1));
		assertEquals(StyleKind.COMMENT, highlighter.getTokenAt(3, last.indexOf("end")));

		TokenSpan[][] spans = SyntaxHighlighter.getTokenSpans(TextLines.fromText(rows(text)), Language.Java);
		TokenSpan lastSpan = spans[3][spans[3].length - 1];
		// The emoji counts twice in both strings on this row, so the last span must end at the
		// String length, not at the code point count.
		assertEquals(last.length(), lastSpan.getEnd(), "spans end at the char length of the line");
	}

	@Test
	void editsKeepOneStyleByteForEveryCharacter() {
		String text = "int a;\n\nString s = \"x\";";
		SyntaxHighlighter highlighter = new SyntaxHighlighter(Language.Java);
		highlighter.loadLines(rows(text));

		// Column 12 of row 2 is the 'x' inside the quotes. The insert splits that row in two, and
		// the new row 3 starts with "cd".
		highlighter.insertText(2, 12, "ab\ncd");
		text = "int a;\n\nString s = \"ab\ncdx\";";
		assertTrue(highlighter.matchesLines(rows(text)));
		assertEquals(StyleKind.STRING, highlighter.getTokenAt(3, 0), "inserted text takes the style before it");

		// This joins "int" from row 0 with "ring s = ..." after column 2 of row 2, dropping the
		// empty row 1 between them.
		highlighter.deleteRange(0, 3, 2, 2);
		text = "intring s = \"ab\ncdx\";";
		assertTrue(highlighter.matchesLines(rows(text)));
		assertEquals(2, highlighter.getLineCount());

		// Deleting up to column 0 of the next row removes row 0 together with its line end.
		highlighter.deleteRange(0, 0, 1, 0);
		assertTrue(highlighter.matchesLines(rows("cdx\";")));
		// Inserting a lone line end at the start leaves an empty row 0 in front of the text.
		highlighter.insertText(0, 0, "\n");
		assertTrue(highlighter.matchesLines(rows("\ncdx\";")));
	}

	@Test
	void languageIsPickedByFileNameFromTheStoredRules() {
		SettingsSection settings = SettingsSection.create();
		FilePatternModel model = new FilePatternModel(settings);
		model.refreshPatterns();
		assertEquals(Language.Java, model.findLanguage("Main.java"));
		assertEquals(Language.JSON, model.findLanguage("package.json"));
		assertEquals(Language.Properties, model.findLanguage("app.properties"));
		assertEquals(Language.Python, model.findLanguage("tool.pyw"));
		assertEquals(Language.XML, model.findLanguage("pom.xml"));
		assertEquals(Language.HTML, model.findLanguage("index.htm"));
		// A name with no extension is matched too.
		assertEquals(Language.GitConfig, model.findLanguage("config"));
		assertEquals(Language.Verilog, model.findLanguage("top.v"));
		assertEquals(Language.None, model.findLanguage("notes.txt"));
		// Names of different languages have no common language.
		assertEquals(Language.None, model.findCommonLanguage("a.java", "a.py"));

		// the defaults were stored: a new model reads them back, with the user's change to Python
		List<PatternRule> rules = new ArrayList<>(model.getPatterns());
		// The new pattern replaces the default list, so ".pyw" stops matching after the reload;
		// orElseThrow fails if the defaults lack a Python rule.
		rules.stream().filter(rule -> rule.getLanguage() == Language.Python).findFirst().orElseThrow().setPattern("*.py, SConstruct");
		model.setPatterns(rules);
		FilePatternModel reloaded = new FilePatternModel(settings);
		reloaded.refreshPatterns();
		assertEquals(rules.size(), reloaded.getPatterns().size());
		assertEquals(Language.Python, reloaded.findLanguage("SConstruct"));
		assertEquals(Language.None, reloaded.findLanguage("tool.pyw"));
	}

	@Test
	void storedRulesOfOldOrUnknownLanguagesAreMended() {
		SettingsSection settings = SettingsSection.create();
		// The stored rules are entries of the "entries" group under child "x"; the model below
		// reads from that child.
		PrefsGroup entries = settings.getOrAddChild("x").getOrAddGroup("entries");
		PrefsNode v = entries.newEntry();
		v.putString("language", "V");
		v.putString("pattern", "*.v");
		PrefsNode gone = entries.newEntry();
		gone.putString("language", "Fortran");
		gone.putString("pattern", "*.f");

		FilePatternModel model = new FilePatternModel(settings.getOrAddChild("x"));
		model.refreshPatterns();
		// V's old "*.v" moved to "*.vlang", so *.v goes to Verilog; the unknown language is gone
		assertEquals(Language.V, model.findLanguage("m.vlang"));
		assertEquals(Language.Verilog, model.findLanguage("m.v"));
		assertEquals(Language.None, model.findLanguage("m.f"));
		// After mending, there is exactly one rule per known language; the unknown one is dropped,
		// not kept.
		assertEquals(SyntaxHighlighter.getLanguages().size(), model.getPatterns().size());
		assertArrayEquals(new Object[] {"*.vlang"}, model.getPatterns().stream()
				.filter(rule -> ((PatternRule) rule).getLanguage() == Language.V).map(rule -> ((PatternRule) rule).getPattern()).toArray());
	}
}
