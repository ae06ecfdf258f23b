/*
 * Parses unified-diff text that may hold several files. A subclass calls parseFile to skip to the
 * next "---"/"+++" header pair, then parseHunks to read that file's hunks; both read from a
 * PushbackLineReader, and parseHunks pushes back the first line that is not a hunk header so the
 * next parseFile call sees it. The abstract methods receive the parsed names, hunk ranges and
 * lines with their line numbers and build the objects of type F for files and hunks.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A multi-file patch parser. Subtypes create the objects for files, hunks and lines.
 */
public abstract class PatchParser<F> {

    /**
     * Called when a "+++" line follows a "---" line; currentLine and previousLine receive the
     * lines two and three before the "+++" line, or null when there were none. Returning null
     * makes parseFile keep scanning.
     */
    @Nullable
    protected abstract F createFileDiff(String oldFileName,
            String newFileName, String currentLine, String previousLine, int lineNumber)
            throws IOException;

    @NotNull
    protected abstract F startHunk(F fileDiff, Pair startLines,
            int lineNumber) throws IOException;

    protected abstract void addLine(F hunk, DiffLine line, int lineNumber)
            throws IOException;

    protected abstract void markNoNewline(F fileDiff, int lineNumber);

    protected PatchParser() {}

    /**
     * Reads lines until a file header (a "--- " line followed by a "+++ " line) is found.
     * Blocks between "[[[" and "]]]" are skipped.
     * @param lines a line reader
     * @return <tt>null</tt> if EOF was reached, else the object created for the file header.
     */
    @Nullable
    protected final F parseFile(@NotNull PushbackLineReader lines) throws IOException {
        // lastLines[0] is the previous line, lastLines[1] the one before it, and so on
        String[] lastLines = new String[4];

        // True while inside a "[[[" ... "]]]" block; lines in it, including the closing one, are
        // skipped and never become header candidates.
        boolean commentGroup = false;
        for (; ; ) {
            String line = lines.readLine();
            if (line == null) {
                return null;
            }

            // ignore comment blocks
            if (commentGroup) {
                if (line.startsWith("]]]")) {
                    commentGroup = false;
                }
                continue;
            }
            if (line.startsWith("[[[")) {
                commentGroup = true;
                // Clearing the history means a "---" line before the block cannot pair with a
                // "+++" line after it.
                lastLines[0] = lastLines[1] = lastLines[2] = lastLines[3] = null;
                continue;
            }

            // check if the current lines are a file header
            F result = parseFileHeader(line, lastLines[0], lastLines[1], lastLines[2], lines.getLineNumber());
            if (result != null) {
                return result;
            }

            // scroll-down
            for (int i = 4; --i > 0;) {
                // Shifts the history one place for i from 3 down to 1, dropping the oldest, so the
                // current line becomes lastLines[0] for the next iteration.
                lastLines[i] = lastLines[i - 1];
            }
            lastLines[0] = line;
        }
    }

    protected final void parseHunks(@NotNull F fileDiff, @NotNull PushbackLineReader lines)
            throws IOException {
        // An empty line right after the file header means the file has no hunks; end of input here
        // throws.
        String hunkHeader = readRequiredLine(lines);
        if (hunkHeader.equals("")) {
            return;
        }

        Pair linePositions = parseHunkHeader(hunkHeader);
        if (linePositions == null) {
            throw new PatchFormatException("Chunk info expected", lines);
        }

        F hunk = startHunk(fileDiff, linePositions, lines.getLineNumber());
        for (; ; ) {
            // Counts come from the header: "@@ -5,3 +5,4 @@" expects 3 old-side and 4 new-side
            // lines; context lines count against both, "-" lines only against the old side, "+"
            // lines only against the new side.
            int remainingOldLines = ((HunkRange)linePositions.first).getLineCount();
            Assertions.assertTrue(remainingOldLines >= 0);
            int remainingNewLines = ((HunkRange)linePositions.second).getLineCount();
            Assertions.assertTrue(remainingNewLines >= 0);
            for (; remainingOldLines > 0 || remainingNewLines > 0;) {
                String currentLine = readRequiredLine(lines);

                // This marker inside a hunk is passed on as an AUXILIARY line and does not count
                // against either side.
                if ("\\ No newline at end of file".equals(currentLine)) {
                    addLine(hunk, new DiffLine(LineType.AUXILIARY, currentLine), lines.getLineNumber());
                    continue;
                }

                DiffLine line = parseLine(currentLine);
                if (line == null) {
                    throw new PatchFormatException("Line " + lines.getLineNumber() + ": Expected line starting with ' ', '+' or '-'", lines);
                }
                // A line for a side whose count is already used up is an error, so a hunk never
                // holds more lines than its header states.
                if (line.isInOld()) {
                    if (remainingOldLines == 0) {
                        throw new PatchFormatException("Line " + lines.getLineNumber() + ": Unexpected chunk line", lines);
                    }
                    remainingOldLines--;
                }
                if (line.isInNew()) {
                    if (remainingNewLines == 0) {
                        throw new PatchFormatException("Line " + lines.getLineNumber() + ": Unexpected chunk line", lines);
                    }
                    remainingNewLines--;
                }
                addLine(hunk, line, lines.getLineNumber());
            }

            // After a hunk, end of input or an empty line ends this file's hunks.
            String nextLine = lines.readLine();
            if (nextLine == null || nextLine.isEmpty()) {
                return;
            }

            // A marker right after a hunk is reported to the file through markNoNewline; it is
            // then not a hunk header, so it is pushed back below.
            if ("\\ No newline at end of file".equals(nextLine)) {
                markNoNewline(fileDiff, lines.getLineNumber());
            }

            linePositions = parseHunkHeader(nextLine);
            if (linePositions != null) {
                hunk = startHunk(fileDiff, linePositions, lines.getLineNumber());
            }
            else {
                // Any other line belongs to what follows, so it is pushed back for the next
                // parseFile.
                lines.unreadLine();
                break;
            }
        }
    }

    @Nullable
    private F parseFileHeader(String currentLine, String lastLine, String beforeLastLine, String lastLine3, int lineNumber) throws IOException {
        // a file header is a "--- old" line followed by a "+++ new" line
        if (!currentLine.startsWith("+++ ")) {
            return null;
        }
        if (lastLine == null || !lastLine.startsWith("--- ")) { // NON-NLS
            return null;
        }
        // Tabs become spaces and each name is everything after the first space, trimmed; "---
        // old.c" gives "old.c".
        String plusLine = currentLine.replace('\t', ' ');
        String minusLine = lastLine.replace('\t', ' ');

        int oldPos = minusLine.indexOf(' ');
        if (oldPos < 0) {
            return null;
        }
        int newPos = plusLine.indexOf(' ');
        if (newPos < 0) {
            return null;
        }

        String newFileName = plusLine.substring(newPos).trim();
        String oldFileName = minusLine.substring(oldPos).trim();
        return createFileDiff(oldFileName, newFileName, beforeLastLine, lastLine3, lineNumber);
    }

    @Nullable
    private Pair parseHunkHeader(String header) {
        // @@ -100,54 +101,54 @@
        // @@ -100 +101,54 @@

        final String prefix = "@@ -";
        // "@@ -100,54 +101,54 @@" yields old text "100,54" (after the prefix up to " +") and new
        // text "101,54" (from there up to " @@"); any missing piece gives null.
        if (!header.startsWith(prefix)) {
            return null;
        }
        int start = prefix.length();

        // skip -nnn-linecount
        int oldLoc = header.indexOf(" +", start); // NON-NLS
        if (oldLoc < 0) {
            return null;
        }

        // skip +nnn-linecount @@
        int newLoc = header.indexOf(" @@", oldLoc); // NON-NLS
        if (newLoc < 0) {
            return null;
        }

        HunkRange originalRange = parseRange(header.substring(start, oldLoc));
        HunkRange revisedRange = parseRange(header.substring(oldLoc + 2, newLoc));
        if (originalRange == null || revisedRange == null) {
            return null;
        }

        return new Pair(originalRange, revisedRange);
    }

    private HunkRange parseRange(String text) {
        int comma = text.indexOf(',');
        // Without a comma the text is a single line: "100" becomes start 100 with count 1; a
        // negative number falls through to the comma check below and gives null.
        if (comma == -1) {
            // single line reference
            int lineNumber;
            try {
                lineNumber = Integer.parseInt(text);
            }
            catch (NumberFormatException e) {
                return null;
            }
            if (lineNumber >= 0) {
                return new HunkRange(lineNumber, 1);
            }
        }
        // A comma at index 0, as in ",5", leaves no start number and is rejected.
        if (comma < 1) {
            return null;
        }
        try {
            int lineNumber = Integer.parseInt(text.substring(0, comma));
            int lineCount = Integer.parseInt(text.substring(comma + 1));
            // A negative start or count is rejected; "5,0" is accepted as an empty range.
            if (lineNumber < 0 || lineCount < 0) {
                return null;
            }
            return new HunkRange(lineNumber, lineCount);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private DiffLine parseLine(String text) {
        // The first character is the marker and is dropped from the text; any other first
        // character, or an empty line, gives null.
        if (text.startsWith(" ")) {
            return new DiffLine(LineType.EQUAL, text.substring(1));
        }
        if (text.startsWith("+")) {
            return new DiffLine(LineType.ADDED, text.substring(1));
        }
        if (text.startsWith("-")) {
            return new DiffLine(LineType.REMOVED, text.substring(1));
        }
        return null;
    }

    /**
     * Used where the hunk format needs another line, turning end of input into a
     * PatchFormatException.
     */
    private String readRequiredLine(PushbackLineReader lines) throws IOException {
        String result = lines.readLine();
        if (result == null) {
            throw new PatchFormatException("Unexpected end of file", lines);
        }
        return result;
    }

    /**
     * Start line and line count of one side of a hunk header; "5,3" covers lines 5 to 7.
     */
    protected static final class HunkRange {
        private final int start;
        private final int lineCount;

        HunkRange(int start, int lineCount) {
            this.start = start;
            this.lineCount = lineCount;
        }

        public int getStart() {
            return start;
        }

        /**
         * The last line of the range, one before the start for an empty range.
         */
        public int getEnd() {
            return start + lineCount - 1;
        }

        public int getLineCount() {
            return lineCount;
        }
    }
}
