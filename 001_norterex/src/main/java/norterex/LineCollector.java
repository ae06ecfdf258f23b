/*
 * Reads all text in its constructor and keeps each line with its terminator, or with a replacement
 * terminator when a line ending type is given. An optional transform can rewrite a line, or drop
 * it by returning null. The terminator kinds seen are recorded so the overall line ending style
 * can be reported.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineCollector extends TextLineProcessor {
    private final List<String> lines = new LinkedList<>();
    private final String lineEndingOverride;
    private final Function<String,String> transform;
    private boolean sawCr, sawLf, sawCrLf;

    public LineCollector(@NotNull final Reader reader, @Nullable final LineEndingType lineEnding, @Nullable final Function<String,String> transform) throws IOException {
        lineEndingOverride = lineEnding != null ? lineEnding.getSeparatorString() : null;
        this.transform = transform;
        process(reader);
    }

    @Override
    protected void onCr(final StringBuilder lineBuffer) {
        sawCr = true;
        super.onCr(lineBuffer);
    }

    @Override
    protected void onLf(final StringBuilder lineBuffer) {
        sawLf = true;
        super.onLf(lineBuffer);
    }

    @Override
    protected void onCrLf(final StringBuilder lineBuffer) {
        sawCrLf = true;
        super.onCrLf(lineBuffer);
    }

    @Override
    protected void onLine(final StringBuilder lineBuffer, @Nullable final String lineEnding) {
        // Only the final segment after the last terminator arrives with a null ending; it is still
        // stored, without a terminator, even when empty, so empty input yields one empty line.
        if (lineEnding != null) {
            lineBuffer.append(lineEndingOverride != null ? lineEndingOverride : lineEnding);
        }

        String line = lineBuffer.toString();
        if (transform != null) {
            line = transform.apply(line);
        }

        if (line != null) {
            lines.add(line);
        }
    }

    @NotNull
    public List<String> getLines() {
        return new ArrayList<>(lines);
    }

    @NotNull
    public LineEndingType getLineEnding() {
        // A single style is reported only when exactly one terminator kind was seen; for example,
        // LF lines followed by one CR LF line give MIXED, and text with no terminator gives
        // UNKNOWN.
        if (sawCrLf && !sawLf && !sawCr) {
            return LineEndingType.WINDOWS;
        }

        if (sawLf && !sawCrLf && !sawCr) {
            return LineEndingType.UNIX;
        }

        if (sawCr && !sawLf && !sawCrLf) {
            return LineEndingType.MAC;
        }

        if (!sawCrLf && !sawLf && !sawCr) {
            return LineEndingType.UNKNOWN;
        }

        return LineEndingType.MIXED;
    }

}
