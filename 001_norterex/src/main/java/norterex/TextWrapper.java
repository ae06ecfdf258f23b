package norterex;

/**
 * Word wrapping of plain text. Existing line breaks are kept; each line longer than the width is
 * broken at spaces, and a single word longer than the width stays whole on its own line.
 */
final class TextWrapper {
    private TextWrapper() {
    }

    /**
     * The first line of the text is wrapped at firstLineWidth, all following lines at width. The
     * result has no trailing newline unless the text has one.
     */
    public static String wrap(String text, int firstLineWidth, int width) {
        final StringBuilder result = new StringBuilder();
        // The limit -1 keeps trailing empty strings, so a final newline survives.
        final String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                result.append('\n');
            }
            // Only the text's first line gets firstLineWidth; its wrapped continuation lines use
            // width.
            wrapLine(lines[i], i == 0 ? firstLineWidth : width, width, result);
        }
        return result.toString();
    }

    private static void wrapLine(String line, int firstWidth, int width, StringBuilder result) {
        int limit = firstWidth;
        // Lengths are measured from here, since the builder already holds earlier lines.
        int lineStart = result.length();
        int pos = 0;
        // Leading indentation is kept as it is.
        while (pos < line.length() && line.charAt(pos) == ' ') {
            pos++;
        }
        result.append(line, 0, pos);
        // The indentation counts toward the first line's length, yet the first word is placed even
        // if it exceeds the limit.
        boolean wordOnLine = false;
        while (pos < line.length()) {
            int wordEnd = line.indexOf(' ', pos);
            if (wordEnd < 0) {
                wordEnd = line.length();
            }
            if (wordEnd > pos) {
                final int wordLength = wordEnd - pos;
                // With limit 10 and "abcd" on the line, a 6-letter word needs 4 + 1 + 6 = 11 and
                // moves to a new line.
                if (wordOnLine && result.length() - lineStart + 1 + wordLength > limit) {
                    result.append('\n');
                    lineStart = result.length();
                    // Continuation lines start without the indentation.
                    limit = width;
                    wordOnLine = false;
                }
                if (wordOnLine) {
                    result.append(' ');
                }
                result.append(line, pos, wordEnd);
                wordOnLine = true;
            }
            // Steps over one space; further spaces give empty words that are skipped.
            pos = wordEnd + 1;
        }
    }
}
