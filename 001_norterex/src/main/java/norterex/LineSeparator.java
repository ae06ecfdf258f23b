/*
 * Lists the three supported line-break strings and maps a break string back to its constant. parse
 * and SYSTEM match the literal separator text, not the constant name.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LineSeparator {
    

    

    LF("\n"),

    

    CRLF("\r\n"),

    

    CR("\r");

    public static final @NotNull List<LineSeparator> values = List.of(LineSeparator.values());

    /**
     * Computed once during class initialization; parse throws BugException for any platform
     * separator other than these three.
     */
    public static final @NotNull LineSeparator SYSTEM = parse(SystemProperties.lineSeparator);

    private final @NotNull String separator;

    public static @Nullable LineSeparator parseOrNull(@Nullable String name) {
        if (name == null)
            return null;
        else
            return parse(name);

    }

    /**
     * Compares the exact text, so "\n" gives LF while the string "LF" throws.
     */
    public static @NotNull LineSeparator parse(@NotNull String name) {
        if (CR.separator.equals(name)) {
            return CR;
        }
        else if (CRLF.separator.equals(name)) {
            return CRLF;
        }
        else if (LF.separator.equals(name)) {
            return LF;
        }
        else {
            throw new BugException("unsupported line separator: " + name);
        }
    }

    

    private LineSeparator(@NotNull String separator) {
        this.separator = separator;
    }

    

    @NotNull String getSeparator() {
        return separator;
    }

    public void write(@NotNull Writer out) throws IOException {
        out.write(separator);
    }
}
