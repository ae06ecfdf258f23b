/*
 * Turns an attribute file read from a stream into a PathFilter. parse splits the UTF-8 text into
 * lines and feeds each one to parseLine. parseLine either records a "[attr]" macro definition in
 * the registry or parses a rule made of a path pattern followed by attribute tokens. Accepted
 * rules go into a RuleIndex, which PathFilter.create turns into the result.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeParser {

    private final boolean lowerCase;

    private final RuleIndex collector;

    @Nullable
    private final MacroRegistry macros;
    /**
     * Incremented only for lines that produce a Rule, so comments and rejected lines leave no gaps
     * in the numbering.
     */
    private int entryIndex;

    @NotNull
    public static PathFilter parse(InputStream stream, boolean lowerCase, @Nullable MacroRegistry macros) throws IOException {
        RuleIndex collector = new RuleIndex();
        AttributeParser parser = new AttributeParser(lowerCase, collector, macros);
        BufferedReader reader = TextReaderFactory.createUtf8Reader(stream);
        StringBuilder buffer = new StringBuilder();
        // Reads one char at a time and cuts a line after each '\n'. The newline stays in the line,
        // and trim later removes it along with any preceding '\r'.
        while (true) {
            int nextChar = reader.read();
            if (nextChar == -1) {
                break;
            }
            buffer.append((char)nextChar);
            if (nextChar == 10) {
                parser.parseLine(buffer.toString());
                buffer = new StringBuilder();
            }
        }
        // The text after the last newline is parsed as well; when it is empty it yields no rule.
        parser.parseLine(buffer.toString());
        PathFilter parsed = PathFilter.create(lowerCase, collector);
        if (parsed == null) {
            throwIllegalNull(0);
        }
        return parsed;
    }

    private AttributeParser(boolean lowerCase, RuleIndex collector, @Nullable MacroRegistry macros) {
        this.lowerCase = lowerCase;
        this.collector = collector;
        this.macros = macros;
    }

    private void parseLine(String line) throws IOException {
        if (tryParseMacro(line)) {
            return;
        }
        Rule parsed = parseRule(line);
        if (parsed != null) {
            collector.add(parsed);
        }
    }

    /**
     * Returning false hands the line to parseRule. That happens when there is no "[attr]" prefix,
     * when whitespace directly follows the tag, when no registry was given, or when the name
     * starts with "builtin_". The name goes through parseTokens, so it is lowercased like a
     * pattern. Example: "[attr]bin -diff -text" defines bin as [diff unset, text unset].
     */
    private boolean tryParseMacro(String line) {
        if (!line.startsWith("[attr]")) {
            return false;
        }
        String suffix = line.substring("[attr]".length());
        int space = StringUtils.indexOfAny(suffix, "\t ");
        if (space == 0) {
            return false;
        }
        if (macros == null) {
            return false;
        }
        List list = new ArrayList<>();
        String name = (String) Assertions.requireNotNull((Object) parseTokens(suffix, list));
        if (name.startsWith("builtin_")) {
            return false;
        }
        macros.defineMacro(name, list);
        return true;
    }

    @Nullable
    private String parseTokens(String line, List tokens) {
        String pattern = null;
        // Tabs become spaces and the line splits on single spaces, so runs of whitespace give
        // empty parts, which are skipped. The first non-empty part is the pattern, and only it is
        // lowercased. A comment or conflict-marker start rejects the line, as does any later part
        // that is not a valid attribute. Example: "*.txt text -diff eol=lf" gives pattern "*.txt"
        // and the tokens text set, diff unset and eol "lf".
        String[] parts = line.replace('\t', ' ').split(" ");
        for (int i = 0; i < parts.length; i++) {
            String s = parts[i].trim();
            if (i == parts.length - 1) {
                s = s.trim();
            }
            if (!s.isEmpty()) {
                if (pattern == null) {
                    if (!isRecordLine(s)) {
                        return null;
                    }
                    pattern = lowerCase ? s.toLowerCase() : s;
                } else {
                    PathState attribute = parseAttribute(s);
                    if (attribute == null) {
                        return null;
                    }
                    tokens.add(attribute);
                }
            }
        }
        return pattern;
    }

    /**
     * "!name" gives a null value, "-name" the unset value, and a bare name the set value. "name=v"
     * is split at the first '=', so "eol=crlf=x" yields name "eol" with value "crlf=x".
     */
    @Nullable
    private static PathState parseAttribute(String value) {
        if (value.startsWith("!")) {
            return newAttribute(value.substring(1), null);
        }
        if (value.startsWith("-")) {
            return newAttribute(value.substring(1), PropertyValue.UNSET_VALUE);
        }
        int end = value.indexOf("=");
        if (end == -1) {
            return newAttribute(value, PropertyValue.SET_VALUE);
        }
        return newAttribute(value.substring(0, end), PropertyValue.of(value.substring(end + 1)));
    }

    @Nullable
    private Rule parseRule(String line) throws IOException {
        List tokens = new ArrayList<>();
        String pattern = parseTokens(line, tokens);
        // A null pattern covers blank lines, comments, conflict markers and lines with a bad
        // attribute; none of them consumes an index.
        if (pattern == null) {
            return null;
        }
        {
            return new Rule(pattern, (PathState[]) tokens.toArray(new PathState[0]), line, this.entryIndex++);
        }
    }

    private static boolean isRecordLine(String s) {
        return !s.startsWith("#") && !s.startsWith("<<<<<<<") && !s.startsWith("=======") && !s.startsWith(">>>>>>>");
    }

    @Nullable
    private static PathState newAttribute(@NotNull String name, @Nullable PropertyValue value) {
        if (name == null) {
            throwIllegalNull(1);
        }
        if (!isAttributeName(name)) {
            return null;
        }
        return new PathState(name, value);
    }

    /**
     * Names may use ASCII letters, digits, '-', '.' and '_' but may not start with '-'. So "--x"
     * (an unset of "-x") is rejected, and so is the empty name left by a lone "!"; either one
     * fails the whole line.
     */
    private static boolean isAttributeName(@NotNull String name) {
        if (name == null) {
            throwIllegalNull(2);
        }
        if (name.isEmpty()) {
            return false;
        }
        char first = name.charAt(0);
        if (first == '-') {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean allowed = c == '-' || c == '.' || c == '_' || '0' <= c && c <= '9' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z';
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indexes 1 and 2 report argument 0 as IllegalArgumentException; index 0, from parse, reports
     * a null return as IllegalStateException.
     */
    private static void throwIllegalNull(int i) {
        String fmt;
        switch (i) {
            case 1:
            case 2:
                fmt = "Argument %s for @NotNull parameter must not be null";
                break;
            default:
                fmt = "@NotNull method must not return null";
                break;
        }
        Object[] args = new Object[1];
        switch (i) {
            case 1:
            case 2:
                args[0] = "0";
                break;
            default:
                break;
        }
        String msg = String.format(fmt, args);
        throw switch (i) {
            case 1,2 -> new IllegalArgumentException(msg);
            default -> new IllegalStateException(msg);
        };
    }
}
