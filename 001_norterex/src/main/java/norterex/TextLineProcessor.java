/*
 * Splits a character stream into lines and hands each one, with the terminator that ended it, to
 * subclass hooks. CR, LF and CR LF are told apart, and the text after the last terminator is
 * reported with a null terminator. Subclasses override onLine, or the per-terminator hooks, to
 * collect or write lines. The reader is closed when processing ends, including on failure.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextLineProcessor {

    private static final StringProperty replaceNonAsciiProp = new ReplaceNonAsciiWithProp();
    private static final Logger2 log = Log.getLogger("q.textFileLoader");
    /**
     * A single buffer is handed to every hook and cleared right after each hook returns, so hooks
     * must copy its contents before returning.
     */
    private final StringBuilder lineBuffer = new StringBuilder(512);

    protected TextLineProcessor() {
    }

    public final void process(@NotNull final Reader reader) throws IOException {
        try {
            int readBytes;
            // NUL stands for replacement disabled: it is the fallback value, and the check below
            // skips replacing when the setting yields it.
            final char decoy = 0;
            boolean gotCR = false;
            final Set<Character> replacedChars = new HashSet<>();
            final String replaceNonAsciiWithProp = replaceNonAsciiProp.getValueOrFallback(String.valueOf(decoy));
            final char replaceNonAscii = replaceNonAsciiWithProp.charAt(0);
            while ((readBytes = reader.read()) >= 0) {
                char ch = (char) readBytes;
                if (ch == '\n') {
                    if (gotCR) {
                        onCrLf(lineBuffer);
                        gotCR = false;
                    } else {
                        onLf(lineBuffer);
                    }

                    lineBuffer.setLength(0);
                } else if (ch == '\r') {
                    // A CR is held back until the next character shows whether it starts a CR LF;
                    // for a, CR, CR, b the calls are onCr with a, onCr with an empty line, then
                    // the end with b.
                    if (gotCR) {
                        onCr(lineBuffer);
                        lineBuffer.setLength(0);
                    }

                    gotCR = true;
                } else {
                    if (gotCR) {
                        onCr(lineBuffer);
                        lineBuffer.setLength(0);
                        gotCR = false;
                    }

                    // Terminators never reach this point, so only line text is replaced; each
                    // distinct original character is remembered for the warning below.
                    if (replaceNonAscii != decoy && ch >= 1 << 7) {
                        replacedChars.add(ch);
                        ch = replaceNonAscii;
                    }

                    lineBuffer.append(ch);
                }
            }

            if (replacedChars.size() > 0) {
                final List<Character> sortedChars = CollectionUtils.sortedNaturalCopy(replacedChars);
                final StringBuilder b = new StringBuilder();
                b.append("replaced characters '");
                for (final Character ch : sortedChars) {
                    StringEscapes.appendUnicodeEscape(b, ch);
                }
                b.append("' with ");
                StringEscapes.appendUnicodeEscape(b, replaceNonAscii);

                log.warn(b.toString());
            }

            // A CR as the very last character is still pending here and is reported before the
            // final segment.
            if (gotCR) {
                onCr(lineBuffer);
                lineBuffer.setLength(0);
            }

            onEnd(lineBuffer);
        } finally {
            FileUtils2.closeQuietly(reader);
        }
    }

    protected void onCr(StringBuilder lineBuffer) {
        onLine(lineBuffer, "\r");
    }

    protected void onLf(StringBuilder lineBuffer) {
        onLine(lineBuffer, "\n");
    }

    protected void onCrLf(StringBuilder lineBuffer) {
        onLine(lineBuffer, "\r\n");
    }

    protected void onLine(final StringBuilder lineBuffer, @Nullable final String lineEnding) {

    }

    private void onEnd(final StringBuilder lineBuffer) {
        onLine(lineBuffer, null);
    }

}
