/*
 * Reads lines from a CountingLineReader with its own line counter and a stack of pushed-back
 * lines, so PatchParser can unread a line it did not consume. readLine serves pushed-back lines
 * first and counts every call, including one that reaches end of input; unreadLine undoes the
 * count.
 */
package norterex;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Counting line number reader.
 */
public final class PushbackLineReader {

    private final List pushedBack = new LinkedList();
    private final CountingLineReader source;
    private int lineCount;
    private String currentLine;

    public PushbackLineReader(@NotNull CountingLineReader source) {
        this.source = source;
    }

    public int getLineNumber() {
        Assertions.assertTrue(lineCount > 0);
        return lineCount;
    }

    @Nullable
    public String readLine() throws IOException {
        if (pushedBack.size() > 0) {
            currentLine = (String)pushedBack.removeFirst();
        }
        else {
            currentLine = source.readLine();
        }
        lineCount++;
        return currentLine;
    }

    /**
     * Un-reads the current line, so that the next {@link #readLine()} returns it again.
     */
    public void unreadLine() {
        // currentLine is cleared after each unread, so a second unread without a read in between,
        // or an unread after end of input, fails this check.
        Assertions.requireNotNull(currentLine);
        pushedBack.add(0, currentLine);
        currentLine = null;
        lineCount--;
    }
}
