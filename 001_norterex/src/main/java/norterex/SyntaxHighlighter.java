/*
 * Registers every supported language in static tables together with its lexer and file patterns,
 * and colors text using one style byte per character of each line. Static helpers tokenize a
 * TextLines document into style arrays or spans, and turn a line's styles into Color arrays by
 * resolving a color only when the style changes. An instance must run loadLines before getColors,
 * getTokenAt or the edit methods, because all of them read lineStyles. insertText and deleteRange
 * then patch lineStyles in place to mirror text edits, and matchesLines checks the result by
 * length, where every line except the last counts one extra byte for its newline.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyntaxHighlighter implements LineColorizer {
    /**
     * Maps each language's label to the language; only registerLanguage fills it.
     */
    private static final Map languagesByName = new HashMap<>();
    /**
     * Kept in registration order until registerLanguages sorts it by label.
     */
    private static final List languages = new ArrayList<>();
    private static final Map lexersByLanguage = new HashMap<>();
    private static final MultiMap filePatterns = MultiMap.newSetMultimap();
    private final Language language;
    /**
     * One byte array per line, where each byte is a StyleKind index for one character, including
     * the newline byte on every line but the last; it is null until loadLines runs.
     */
    private byte[][] lineStyles;
    /**
     * Passed to colorLine as inlineCall: true makes a length mismatch return null, while false
     * makes it throw BugException.
     */
    private boolean strict;

    static {
        // Runs once at class load, so every static lookup sees the full set of languages.
        registerLanguages();
    }

    /**
     * Matches the exact label; returns null when no language has that label.
     */
    @Nullable
    public static Language forName(@NotNull String name) {
        if (name == null) {
            nullCheckFailed(0);
        }
        return (Language) languagesByName.get(name);
    }

    public static List getLanguages() {
        return Collections.unmodifiableList(languages);
    }

    /**
     * Returns (language, pattern list) pairs ordered by label, with null labels handled by
     * compareNullable and the patterns ordered by NaturalComparator.
     */
    public static List getSortedLanguages() {
        return MultiMap.entriesSorted(filePatterns, (Comparator<Language>) (left, right) -> Comparators.compareNullable((Comparable) left.getLabel(), (Comparable) right.getLabel()), new NaturalComparator());
    }

    public static Set getFilePatterns(
            @NotNull Language language) {
        if (language == null) {
            nullCheckFailed(1);
        }
        return Collections.unmodifiableSet(filePatterns.get(language));
    }

    /**
     * Tokenizes the whole document again on each call; if the lexer rejects the input, the spans
     * are cleared first.
     */
    @NotNull
    public static StyleKind[][] getTokens(
            @NotNull TextLines document, @NotNull Language language) {
        if (document == null) {
            nullCheckFailed(2);
        }
        if (language == null) {
            nullCheckFailed(3);
        }
        StyleKind[][] tokens = tokenize(document, language).getStyleArrays();
        if (tokens == null) {
            nullCheckFailed(4);
        }
        return tokens;
    }

    @NotNull
    public static TokenSpan[][] getTokenSpans(@NotNull TextLines document, @NotNull Language language) {
        if (document == null) {
            nullCheckFailed(5);
        }
        if (language == null) {
            nullCheckFailed(6);
        }
        TokenSpan[][] spans = tokenize(document, language).getSpans();
        if (spans == null) {
            nullCheckFailed(7);
        }
        return spans;
    }

    /**
     * Maps the first len stored styles of a row to colors. The stored array may be len or len+1
     * long, the extra byte being the newline; e.g. a row "ab" followed by another row is stored as
     * 3 bytes and is accepted with len 2. The resolver is called only when the style changes, so a
     * run of equal styles shares one lookup.
     */
    @Nullable
    public static Color[] colorLine(
            byte[][] lineStyles, int row, int len, StyleColorResolver
                    colors, boolean inlineCall) {
        // A row past the stored lines is expected only in inline calls; in that case the method
        // returns null.
        if (row >= lineStyles.length) {
            Assertions.assertTrue(inlineCall);
            return null;
        }
        byte[] styles = lineStyles[row];

        // the stored line may additionally contain its line separator
        if (len + 1 != styles.length && len != styles.length) {
            if (!inlineCall) {
                throw new BugException("Unexpected line length for " + row + ": " + len + " vs. " + styles.length);
            }
            return null;
        }
        Color[] lineColors = new Color[len];
        if (len > 0) {
            byte lastStyle = -1;
            Color lastColor = null;
            for (int i = 0; i < len; i++) {
                byte sty = styles[i];
                if (sty != lastStyle) {
                    lastStyle = sty;
                    lastColor = colors.getColor(StyleKind.fromIndex(sty));
                }
                lineColors[i] = lastColor;
            }
        }
        return lineColors;
    }

    /**
     * Uses the same run-based lookup as colorLine, but over StyleKind values; tokenTypes needs at
     * least len entries. A null type at the start gets a null color without a resolver call.
     */
    @NotNull
    public static Color[] colorsForTokens(
            StyleKind[] tokenTypes, int len, StyleColorResolver
                    colors) {
        Color[] lineColors = new Color[len];
        if (len > 0) {
            StyleKind last = null;
            Color lastColor = null;
            for (int i = 0; i < len; i++) {
                StyleKind type = tokenTypes[i];
                if (type != last) {
                    last = type;
                    lastColor = colors.getColor(type);
                }
                lineColors[i] = lastColor;
            }
        }
        if (lineColors == null) {
            nullCheckFailed(8);
        }
        return lineColors;
    }

    /**
     * Fixes the language; lineStyles stays null until loadLines.
     */
    public SyntaxHighlighter(@NotNull Language language) {
        if (language == null) {
            nullCheckFailed(9);
        }
        this.language = language;
    }

    @Override
    public String toString() {
        return language.toString();
    }

    @Override
    @Nullable
    public Color[] getColors(int row, int len, StyleColorResolver colors) {
        return colorLine(lineStyles, row, len, colors, strict);
    }

    @NotNull
    public Language getLanguage() {
        Language language = this.language;
        if (language == null) {
            nullCheckFailed(10);
        }
        return language;
    }

    /**
     * Asserts that the flag really changes, so calls are expected to alternate between true and
     * false.
     */
    public void setStrict(boolean strict) {
        Assertions.assertTrue(strict != this.strict);
        this.strict = strict;
    }

    /**
     * Returns null for rows or columns beyond the stored styles; on non-last lines, col may point
     * at the newline byte.
     */
    @Nullable
    public StyleKind getTokenAt(int row, int col) {
        if (row >= lineStyles.length) {
            return null;
        }
        byte[] styles = lineStyles[row];
        if (col >= styles.length) {
            return null;
        }
        return StyleKind.fromIndex(styles[col]);
    }

    /**
     * Has one entry per stored byte, so every line except the last includes its newline position.
     */
    @Nullable
    public StyleKind[] getTokensOfLine(int row) {
        if (row >= lineStyles.length) {
            return null;
        }
        byte[] styles = lineStyles[row];
        StyleKind[] tokenTypes = new StyleKind[styles.length];
        for (int i = 0; i < styles.length; i++) {
            tokenTypes[i] = StyleKind.fromIndex(styles[i]);
        }
        return tokenTypes;
    }

    /**
     * Removes styles for the text from (fromRow, fromCol) up to but excluding (toRow, toCol); the
     * end must lie after the start.
     */
    public void deleteRange(int fromRow, int fromCol, int toRow, int toCol) {
        Assertions.assertTrue(fromRow <= toRow && (fromRow < toRow || fromCol < toCol));

        // make the end position inclusive
        toCol--;
        // An end at column 0 of row r means the deletion stops right after row r-1's newline, so
        // that newline becomes the inclusive end.
        if (toCol == -1) {
            toRow--;
            toCol = lineStyles[toRow].length - 1;
        }

        if (fromRow == toRow) {
            byte[] from = lineStyles[fromRow];
            // The whole line, including its newline, is removed: the last line is emptied instead,
            // and any other line is cut out of the array.
            if (fromCol == 0 && toCol == lineStyles[toRow].length - 1) {
                if (fromRow == lineStyles.length - 1) {
                    lineStyles[fromRow] = new byte[0];
                } else {
                    // With fromRow 0, the last bound is -1, so nothing is copied from the front.
                    lineStyles = spliceLines(lineStyles, 0, (fromRow - 1), lineStyles, fromRow + 1, null);
                }
            } else if (toCol == lineStyles[fromRow].length - 1 && fromRow < lineStyles.length - 1) {
                // the line separator is removed, so the next line is joined
                byte[] to = lineStyles[fromRow + 1];
                // E.g. rows of 3 and 2 bytes with deletion (0,2)-(1,0): the end becomes (0,2), row
                // 1 is cut out, and row 0 becomes its 2 kept bytes plus the 2 moved ones, 4 in
                // all.
                lineStyles = spliceLines(lineStyles, 0, (fromRow - 1), lineStyles, fromRow + 1, null);
                lineStyles[fromRow] = spliceBytes(from, 0, (fromCol - 1), to, 0, null);
            } else {
                lineStyles[fromRow] = spliceBytes(from, 0, (fromCol - 1), from, (toCol + 1), null);
            }
        } else {
            byte[] from = lineStyles[fromRow];
            // Keeps the start row's bytes before fromCol; a last2 of -1 takes nothing from the
            // empty array.
            from = spliceBytes(from, 0, (fromCol - 1), new byte[0], 0, (-1));
            lineStyles[fromRow] = from;

            byte[] to = lineStyles[toRow];
            // Keeps the end row's bytes after the inclusive end column.
            to = spliceBytes(new byte[0], 0, null, to, toCol + 1, null);
            lineStyles[toRow] = to;

            // drop the lines that became empty or lie completely inside the range
            int start = from.length == 0 ? fromRow : fromRow + 1;
            // An emptied end row is dropped unless it is the last row, which stays as an empty
            // line.
            int end = to.length == 0 && toRow < lineStyles.length - 1 ? toRow : toRow - 1;
            if (start <= end) {
                lineStyles = spliceLines(lineStyles, 0, (start - 1), lineStyles, (end + 1), null);
            }

            // The start row's newline lay inside the range, so whatever row now follows it is
            // appended to it.
            if (from.length > 0 && fromRow < lineStyles.length - 1) {
                // join the remaining start line with the following line
                from = lineStyles[fromRow];
                to = lineStyles[fromRow + 1];

                lineStyles = spliceLines(lineStyles, 0, (fromRow - 1), lineStyles, fromRow + 1, null);
                lineStyles[fromRow] = spliceBytes(from, 0, null, to, 0, null);
            }
        }
    }

    /**
     * Inserts styles for text at (row, col). Every new character gets one style, taken from the
     * character before col, or from the one at col when col is 0. "\r" is removed and "\n" splits
     * rows.
     */
    public void insertText(int row, int col, String text) {
        List lines = StringUtils.split(text.replace("\r", ""), "\n", false);

        // the inserted text takes the style of the neighbouring character
        byte style;
        if (col > 0) {
            style = lineStyles[row][col - 1];
        } else if (lineStyles.length == 0) {
            style = StyleKind.PLAIN_TEXT.getIndex();
            // An empty highlighter first gets one empty line to insert into.
            lineStyles = new byte[1][0];
        } else {
            byte[] from = lineStyles[row];
            if (from.length > 0) {
                style = from[col];
            } else {
                // Only the last line can be empty, because every other line keeps its newline
                // byte.
                Assertions.assertTrue(row == lineStyles.length - 1);
                style = StyleKind.PLAIN_TEXT.getIndex();
            }
        }

        int len = lines.size();
        // Single-line text: the row becomes its prefix, then the new bytes, then the rest of the
        // row.
        if (len == 1) {
            String s = (String) lines.getFirst();
            byte[] to = lineStyles[row];
            lineStyles[row] = spliceBytes(to, 0, (col - 1),
                    spliceBytes(repeatByte(style, s.length()), 0, null,
                            to, col, null), 0, null);
        } else {
            // make room for the additional lines
            lineStyles = spliceLines(lineStyles, 0, row,
                    spliceLines(newLineArray(len - 2), 0, null,
                            lineStyles, row, null),
                    0, null);

            for (int i = 0; i < len; i++) {
                int curRow = row + i;
                String s = (String) lines.get(i);
                if (i < len - 1) {
                    s += "\n";
                }
                byte[] source = repeatByte(style, s.length());
                // E.g. inserting "x\ny" into a 2-byte last row "ab" at col 1 gives rows of 3 and 2
                // bytes, "ax\n" and "yb".
                if (i == 0) {
                    lineStyles[curRow] = spliceBytes(lineStyles[curRow], 0, (col - 1), source, 0, null);
                } else if (i == len - 1) {
                    lineStyles[curRow] = spliceBytes(source, 0, null,
                            lineStyles[curRow], col, null);
                } else {
                    lineStyles[curRow] = source;
                }
            }
        }
    }

    public void assertMatches(NamedRowSource namedRowSource) {
        Assertions.assertTrue(matchesLines(namedRowSource));
    }

    /**
     * Compares lengths only: row i must equal its text length plus one for the newline, except for
     * the last row. Styles are not checked, and stored rows beyond the source's count are ignored.
     */
    public boolean matchesLines(NamedRowSource namedRowSource) {
        int lineCount = namedRowSource.getRowCount();

        for (int i = 0; i < lineCount; i++) {
            int len = namedRowSource.getRowName(i).length();
            if (i < lineCount - 1) {
                len++;
            }
            if (lineStyles[i].length != len) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds all styles from the source, using rows with newlines appended. lineStyles is taken
     * from the buffer before the lexer runs over its character stream; if the lexer rejects the
     * text, the buffer's styles are reset.
     */
    public void loadLines(NamedRowSource namedRowSource) {
        ByteStyleBuffer bsBuf = new ByteStyleBuffer(new NewlineLines(this, namedRowSource));
        lineStyles = bsBuf.getStyles();
        TokenFilter lex = getLexer(language);
        if (!lex.accept(bsBuf.getCharStream(), bsBuf)) {
            bsBuf.resetStyles();
        }
    }

    public int getLineCount() {
        return lineStyles.length;
    }

    /**
     * Runs the language's lexer over a new collector; if the lexer rejects the text, the collected
     * spans are cleared.
     */
    @NotNull
    private static StyleSpanCollector tokenize(
            @NotNull TextLines document, @NotNull Language language) {
        if (document == null) {
            nullCheckFailed(11);
        }
        if (language == null) {
            nullCheckFailed(12);
        }
        StyleSpanCollector logBuf = new StyleSpanCollector(
                new DocumentLines(document));
        TokenFilter lex = getLexer(language);
        if (!lex.accept(logBuf.getCharStream(), logBuf)) {
            logBuf.clearSpans();
        }
        if (logBuf == null) {
            nullCheckFailed(13);
        }
        return logBuf;
    }

    /**
     * None maps to the no-op filter; any other language must have been registered, otherwise
     * IllegalStateException is thrown.
     */
    @NotNull
    private static TokenFilter getLexer(@NotNull Language language) {
        if (language == null) {
            nullCheckFailed(14);
        }
        if (language == Language.None) {
            TokenFilter none = TokenFilter.NO_OP;
            if (none == null) {
                nullCheckFailed(15);
            }
            return none;
        }
        TokenFilter lex = (TokenFilter) lexersByLanguage.get(language);
        if (lex == null) {
            nullCheckFailed(16);
        }
        return lex;
    }

    /**
     * Registers languages only while the lexer table is empty; otherwise it just asserts that the
     * other tables are filled too. The final sort makes getLanguages list languages in label
     * order.
     */
    private static void registerLanguages() {
        if (!lexersByLanguage.isEmpty()) {
            Assertions.assertTrue(!languagesByName.isEmpty());
            Assertions.assertTrue(!filePatterns.isEmpty());
        } else {
            registerLanguage(Language.ANTLR, new CodeTokenizer(), List.of("*.g4"));
            registerLanguage(Language.Basic, new BasicTokenizer(), List.of("*.basic", "*.cbm", "*.vb", "*.vbs"));
            registerLanguage(Language.CMake, new CMakeTokenizer(), List.of("*.cmake"));
            registerLanguage(Language.Cmd, new ParameterTokenizer(), List.of("*.bat", "*.cmd"));
            registerLanguage(Language.Csharp, new CSharpMapper(), List.of("*.cs"));
            registerLanguage(Language.CPP, new CppTokenizer(), List.of("*.c", "*.cc", "*.cpp", "*.cxx", "*.cyc", "*.h", "*.ino"));
            registerLanguage(Language.Clojure, new ClojureTokenizer(), List.of("*.clj"));
            registerLanguage(Language.CSS, new CssTokenizer(), List.of("*.css", "*.css-kw", "*.css-str"));
            registerLanguage(Language.Crystal, new InterpolatedStringMapper(), List.of("*.cr"));
            registerLanguage(Language.Dart, new DelimitedMapper(), List.of("*.dart"));
            registerLanguage(Language.Erb, new ErbMapper(), List.of("*.erb"));
            registerLanguage(Language.Forth, new MinimalMapper(), List.of("*.forth", "*.fs"));
            registerLanguage(Language.Gettext, new AnnotatedMapper(), List.of("*.po", "*.pot"));
            registerLanguage(Language.GitConfig, new TaggedBlockMapper(), List.of(".gitconfig", "config"));
            registerLanguage(Language.Go, new GoMapper(), List.of("*.go"));
            registerLanguage(Language.Groovy, new PragmaMapper(), List.of("*.gradle", "*.groovy"));
            registerLanguage(Language.HTML, new DocumentMapper(), List.of("*.htm", "*.html", "*.xhtml"));
            registerLanguage(Language.InnoSetup, new TitleMapper(), List.of("*.iss"));
            registerLanguage(Language.Java, new JavaTokenMaker(), List.of("*.java"));
            registerLanguage(Language.JavaScript, new TypeScriptTokenMaker(), List.of("*.javascript", "*.js", "*.ts", "*.tsx"));
            registerLanguage(Language.JSON, new JsonTokenMaker(), List.of("*.json"));
            registerLanguage(Language.Kotlin, new KotlinTokenMaker(), List.of("*.kt", "*.kts"));
            registerLanguage(Language.Lua, new LuaTokenMaker(), List.of("*.lua"));
            registerLanguage(Language.MarkDown, new MarkupTokenMaker(), List.of("*.md"));
            registerLanguage(Language.Mumps, new MumpsTokenMaker(), List.of("*.mumps"));
            registerLanguage(Language.Nim, new NimTokenMaker(), List.of("*.nim"));
            registerLanguage(Language.Nix, new NixTokenMaker(), List.of("*.nix"));
            registerLanguage(Language.ObjC, new ObjectiveCTokenMaker(), List.of("*.m"));
            registerLanguage(Language.Odin, new OdinTokenMaker(), List.of("*.odin"));
            registerLanguage(Language.Pascal, new PascalTokenMaker(), List.of("*.pascal", "*.pas"));
            registerLanguage(Language.Perl, new PerlTokenMaker(), List.of("*.perl", "*.pl", "*.pm"));
            registerLanguage(Language.PHP, new PhpTokenMaker(), List.of("*.php", "*.phtml", "*.php4", "*.php3", "*.php5", "*.phps"));
            registerLanguage(Language.PowerShell, new VariableTokenMaker(), List.of("*.ps1"));
            registerLanguage(Language.Properties, new PropertiesTokenMapper(), List.of("*.properties"));
            registerLanguage(Language.Python, new PythonTokenMapper(), List.of("*.py", "*.python", "*.pyw", "*.cv"));
            registerLanguage(Language.Ruby, new RubyTokenMapper(), List.of("*.rb", "*.ruby"));
            registerLanguage(Language.Rust, new RustTokenMapper(), List.of("*.rc", "*.rs", "*.rust"));
            registerLanguage(Language.Scala, new ScalaTokenMapper(), List.of("*.scala"));
            registerLanguage(Language.ShellScript, new BashTokenMapper(), List.of("*.bash", "*.bsh", "*.csh", "*.sh"));
            registerLanguage(Language.SQL, new SqlTokenMapper(), List.of("*.sql"));
            registerLanguage(Language.Swift, new SwiftTokenMapper(), List.of("*.swift"));
            registerLanguage(Language.TCL, new TclTokenMapper(), List.of("*.tcl"));
            registerLanguage(Language.TOML, new TomlTokenMapper(), List.of("*.toml"));
            registerLanguage(Language.V, new VlangTokenMapper(), List.of("*.vlang"));
            // Verilog owns "*.v", while V has only "*.vlang"; FilePatternModel moves old V rules
            // to match this.
            registerLanguage(Language.Verilog, new VerilogTokenMapper(), List.of("*.sv", "*.v", "*.vh"));
            registerLanguage(Language.VHDL, new VhdlTokenMapper(), List.of("*.vhdl", "*.vhd"));
            registerLanguage(Language.X86, new X86AssemblyTokenMapper(), List.of("*.asm"));
            registerLanguage(Language.XML, new XmlTokenMapper(), List.of("*.xml", "*.mxml", "*.xib", "*.storyboard", "*.csproj", "*.plist", "*.svg", "*.thyme", "*.csproj", "*.fsproj", "*.vbproj", "*.vcxproj", "*.targets"));
            registerLanguage(Language.YAML, new YamlTokenMapper(), List.of("*.yaml", "*.yml"));
            registerLanguage(Language.Zig, new ZigTokenMapper(), List.of("*.zig"));
            languages.sort(Comparator.comparing(Language::getLabel));
        }
    }

    /**
     * Each language may be registered once, with at least one pattern; its label becomes its
     * forName key.
     */
    private static void registerLanguage(
            @NotNull Language language, @NotNull LexerTokenizer lexer, @NotNull List list) {
        if (language == null) {
            nullCheckFailed(17);
        }
        if (lexer == null) {
            nullCheckFailed(18);
        }
        if (list == null) {
            nullCheckFailed(19);
        }
        Assertions.assertTrue(!filePatterns.containsKey(language));
        Assertions.assertTrue(list.size() > 0);
        languagesByName.put(language.getLabel(), language);
        lexersByLanguage.put(language, lexer);
        languages.add(language);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String filePattern = (String) it.next();
            filePatterns.put(language, filePattern);
        }
    }

    private static byte[] repeatByte(byte b, int len) {
        byte[] result = new byte[len];
        Arrays.fill(result, b);
        return result;
    }

    /**
     * The rows start as null and must be filled by the caller.
     */
    private static byte[][] newLineArray(int len) {
        return new byte[len][];
    }

    // Joins from[start..last] and to[start2..last2]; a null bound stands for the array's last index.
    private static byte[] spliceBytes(byte[] from, int start, @Nullable Integer
            last, byte[] to, int start2, @Nullable Integer last2) {
        int lastInt = last != null ? last.intValue() : from.length - 1;
        int last2Int = last2 != null ? last2.intValue() : to.length - 1;
        // The size is the sum of both inclusive ranges, e.g. from[0..1] and to[3..4] give 4 bytes;
        // a last bound of start-1 adds nothing.
        byte[] ret = new byte[lastInt - start + 1 + last2Int - start2 + 1];
        int firstPartSize = lastInt - start + 1;
        System.arraycopy(from, start, ret, 0, firstPartSize);
        System.arraycopy(to, start2, ret, firstPartSize, last2Int - start2 + 1);
        return ret;
    }

    /**
     * Row-level counterpart of spliceBytes: it copies row references, so the result shares its
     * byte arrays with the inputs.
     */
    private static byte[][] spliceLines(byte[][] from, int start, @Nullable
    Integer last, byte[][] to, int start2, @Nullable Integer last2) {
        int lastInt = last != null ? last.intValue() : from.length - 1;
        int last2Int = last2 != null ? last2.intValue() : to.length - 1;
        byte[][] ret = new byte[lastInt - start + 1 + last2Int - start2 + 1][];
        int firstPartSize = lastInt - start + 1;
        System.arraycopy(from, start, ret, 0, firstPartSize);
        System.arraycopy(to, start2, ret, firstPartSize, last2Int - start2 + 1);
        return ret;
    }

    /**
     * Codes 4, 7, 8, 10, 13, 15 and 16 are return checks and throw IllegalStateException. All
     * other codes are argument checks that throw IllegalArgumentException naming parameter 0, 1 or
     * 2.
     */
    private static void nullCheckFailed(int n) {
        String template;
        switch (n) {
            case 4:
            case 7:
            case 8:
            case 10:
            case 13:
            case 15:
            case 16:
                template = "@NotNull method must not return null";
                break;
            default:
                template = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (n) {
            case 4:
            case 7:
            case 8:
            case 10:
            case 13:
            case 15:
            case 16:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] args = new Object[argCount];
        switch (n) {
            case 3:
            case 6:
            case 12:
            case 18:
                args[0] = "1";
                break;
            case 4:
            case 7:
            case 8:
            case 10:
            case 13:
            case 15:
            case 16:
                break;
            case 19:
                args[0] = "2";
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format(template, args);
        RuntimeException exception;
        switch (n) {
            case 4:
            case 7:
            case 8:
            case 10:
            case 13:
            case 15:
            case 16:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }
        throw exception;
    }
}
