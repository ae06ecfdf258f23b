/*
 * Wraps a LineReader and counts the lines it has returned, so callers can ask how many lines have
 * been read so far.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * A simple line source.
 */
public class CountingLineReader {

    private final LineReader lines;
    private int lineCount;

    public CountingLineReader(LineReader lines) {
        this.lines = lines;
    }

    public int getLineCount() {
        return lineCount;
    }

    @Nullable
    public String readLine() throws IOException {
        String text = lines.readLine();
        // End of input (null) is not counted, so the count stays at the number of real lines
        // returned.
        if (text != null) {
            lineCount++;
        }
        return text;
    }
}
