/*
 * Names the line-ending styles a text can have and links each one that has a concrete break to a
 * LineSeparator; UNKNOWN and MIXED carry none. SYSTEM is chosen at class load from the platform
 * separator string. convertLineSeparators rewrites each line's trailing break to the chosen
 * style's separator. findLineSeparatorSuffix reports which break a string ends with.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineEndingType extends FieldConstants implements LineSeparatorSupplier {
    public static final LineEndingType UNKNOWN = new LineEndingType("Unknown", null);

    

    public static final LineEndingType MAC = new LineEndingType("Mac", LineSeparator.CR);

    

    public static final LineEndingType UNIX = new LineEndingType("Unix", LineSeparator.LF);

    

    public static final LineEndingType WINDOWS = new LineEndingType("Windows", LineSeparator.CRLF);

    public static final LineEndingType MIXED = new LineEndingType("Mixed", null);

    

    /**
     * This field is not final; the static block below sets it, falling back to UNKNOWN for an
     * unrecognized platform separator.
     */
    public static LineEndingType SYSTEM;

    static {
        switch (SystemProperties.lineSeparator) {
            case "\r\n":
                SYSTEM = WINDOWS;
                break;

            case "\n":
                SYSTEM = UNIX;
                break;

            case "\r":
                SYSTEM = MAC;
                break;

            default:
                SYSTEM = UNKNOWN;
                break;
        }
    }

    private final @Nullable LineSeparator lineSeparator;

    public static @NotNull
    List convertLineSeparators(
            List lines,
            LineEndingType lineEnding,
            boolean addMissingLineSeparator,
            boolean addToLastLine) {
        final String separator = lineEnding.getSeparatorString();

        // UNKNOWN and MIXED have no separator, so the input list itself is returned without
        // conversion.
        if (separator == null)
            return lines;

        final String dominantLineSeparator = separator;

        final String lf = LineSeparator.LF.getSeparator();
        final String cr = LineSeparator.CR.getSeparator();
        final String crlf = LineSeparator.CRLF.getSeparator();

        // For an empty list this is -1 and the loop never runs, so the result is an empty new
        // list.
        final int lastLine = lines.size() - 1;
        int lineNo = 0;

        final List result = new ArrayList(lines.size());

        for (final String line : (List<String>) lines) {
            String res;

            // CRLF must be tested before LF because "\r\n" also ends with "\n"; otherwise
            // converting "abc\r\n" to UNIX would keep its CR.
            if (line.endsWith(crlf)) {
                if (dominantLineSeparator.equals(crlf)) {
                    res = line;
                } else {
                    res = line.substring(0, line.length() - crlf.length()) + dominantLineSeparator;
                }
            } else if (line.endsWith(lf)) {
                if (dominantLineSeparator.equals(lf)) {
                    res = line;
                } else {
                    res = line.substring(0, line.length() - lf.length()) + dominantLineSeparator;
                }
            } else if (line.endsWith(cr)) {
                if (dominantLineSeparator.equals(cr)) {
                    res = line;
                } else {
                    res = line.substring(0, line.length() - cr.length()) + dominantLineSeparator;
                }
            }

            

            else if (addMissingLineSeparator && (lineNo < lastLine || addToLastLine)) {
                res = line + dominantLineSeparator;
            } else {
                res = line;
            }

            result.add(res);
            lineNo++;
        }

        return result;
    }

    public static boolean hasLineSeparator(String value) {
        return findLineSeparatorSuffix(value) != null;
    }

    /**
     * Uses the same CRLF-first order, so "x\r\n" yields "\r\n" rather than "\n".
     */
    public static @Nullable String findLineSeparatorSuffix(@NotNull String value) {
        if (value.endsWith(LineSeparator.CRLF.getSeparator())) {
            return LineSeparator.CRLF.getSeparator();
        } else if (value.endsWith(LineSeparator.LF.getSeparator())) {
            return LineSeparator.LF.getSeparator();
        } else if (value.endsWith(LineSeparator.CR.getSeparator())) {
            return LineSeparator.CR.getSeparator();
        } else {
            return null;
        }
    }

    private LineEndingType(String name, @Nullable LineSeparator lineSeparator) {
        super(name);

        this.lineSeparator = lineSeparator;
    }

    @Override
    public @Nullable LineSeparator supplyLineSeparatorWriter() {
        return lineSeparator;
    }

    public @Nullable
    String getSeparatorString() {
        return lineSeparator != null ? lineSeparator.getSeparator() : null;
    }
}
