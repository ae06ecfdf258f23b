/*
 * Writes a side-by-side diff as an HTML table to a file. The constructor opens the file and writes
 * the head, style rules and a row with both file names; each append call then adds one row of four
 * cells (line number and text for each side), and close ends the table and body and closes the
 * stream. Every write goes through write, which records the first IOException and skips all later
 * output, so errors surface only when close rethrows them. Callers must call close to see any
 * failure.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffHtmlWriter implements DiffTextSink {

    private static final String newline = SystemProperties.lineSeparator;

    private final OutputStreamWriter writer;
    private final String leftName;
    private final String rightName;
    private final DiffColorScheme colors;
    private final int tabWidth;

    /**
     * First I/O failure, from opening the file or from any write; once set, no more text is
     * written and close throws it.
     */
    private IOException ioException;
    /**
     * -1 means no wrapping; otherwise the number of characters per wrapped chunk, set through
     * setWrapWidth.
     */
    private int wrapWidth = -1;

    public DiffHtmlWriter(@NotNull Path toFile, @NotNull String leftName, @NotNull String rightName,
            @NotNull DiffColorScheme colors, int tabWidth) {
        this.leftName = leftName;
        this.rightName = rightName;
        this.colors = colors;

        // If opening fails, writer stays null but ioException is already set, so write returns
        // before touching the null writer and the header calls below do nothing.
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(Files.newOutputStream(toFile));
        }
        catch (IOException e) {
            ioException = e;
        }
        writer = osw;
        // Clamped to at least 1 so the modulo in expandTabs never divides by zero; a tab width of
        // 0 becomes 1.
        this.tabWidth = Math.max(tabWidth, 1);
        writeHeader();
    }

    @Override
    public void appendLeftLine(@NotNull String text, int lineNumber) {
        // A line only in the left file: its cell is styled removed, with an unnumbered empty cell
        // on the right; appendRightLine mirrors this with added on the right.
        writeRow(text, null, lineNumber, -1, "removed", "empty"); // NON-NLS
    }

    @Override
    public void appendRightLine(@NotNull String text, int lineNumber) {
        writeRow(null, text, -1, lineNumber, "empty", "added"); // NON-NLS
    }

    @Override
    public void appendLeftRange(@Nullable String leftText, @Nullable String rightText, int leftLine, int rightLine) {
        String leftStyle = "equal"; // NON-NLS
        String rightStyle = "equal"; // NON-NLS
        writeRow(leftText, rightText, leftLine, rightLine, leftStyle, rightStyle);
    }

    @Override
    public void appendRightRange(String leftText, String rightText, int leftLine, int rightLine) {
        String leftStyle = "changed"; // NON-NLS
        String rightStyle = "changed"; // NON-NLS
        writeRow(leftText, rightText, leftLine, rightLine, leftStyle, rightStyle);
    }

    public void setWrapWidth(int wrapWidth) {
        // Only -1 (no wrapping) or widths above 10 are accepted.
        Assertions.assertTrue(wrapWidth == -1 || wrapWidth > 10);
        this.wrapWidth = wrapWidth;
    }

    public void close() throws IOException {
        writeLine("  </table>"); // NON-NLS
        writeLine("</body>"); // NON-NLS
        // The writer is null when the file could not be opened; the stored exception is still
        // thrown below.
        if (writer != null) {
            writer.flush();
            writer.close();
        }
        // The first failure from construction or writing is rethrown only after the stream has
        // been closed.
        if (ioException != null) {
            throw ioException;
        }
    }

    private void writeHeader() {
        writeLine("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"); // NON-NLS
        writeLine("<html>"); // NON-NLS
        writeLine("<head>"); // NON-NLS
        writeLine("  <meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\">"); // NON-NLS
        writeLine("  <title>File Compare</title>"); // NON-NLS
        writeLine("  <style type=\"text/css\">"); // NON-NLS
        writeLine("  #page {"); // NON-NLS
        writeLine("    font-family: sans-serif;"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  table {"); // NON-NLS
        writeLine("    border-collapse: collapse;"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td {"); // NON-NLS
        writeLine("    white-space: nowrap;"); // NON-NLS
        writeLine("    font-family: monospace;"); // NON-NLS
        writeLine("    font-size: x-small;"); // NON-NLS
        writeLine("    vertical-align: top;"); // NON-NLS
        // Each style value is the scheme color turned into a hex string by HtmlUtil.colorToHex;
        // the added, removed and changed rules use the false side.
        writeLine("    color: " + HtmlUtil.colorToHex(colors.getTextColor()) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.fileName {"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getShadowColor()) + ";"); // NON-NLS
        writeLine("    font-family: sans-serif;"); // NON-NLS
        writeLine("    font-size: small;"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.lineNumber {"); // NON-NLS
        writeLine("    text-align: right;"); // NON-NLS
        writeLine("    color: " + HtmlUtil.colorToHex(colors.getErrorColor()) + ";"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getHoverColor()) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.added {"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getAddedBackground(false)) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.removed {"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getRemovedBackground(false)) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.changed {"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getChangedBackground(false)) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.equal {"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getSelectionColor()) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  td.empty {"); // NON-NLS
        writeLine("    background: " + HtmlUtil.colorToHex(colors.getShadowColor()) + ";"); // NON-NLS
        writeLine("  }"); // NON-NLS
        writeLine("  </style>"); // NON-NLS
        writeLine("  <link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\">"); // NON-NLS
        writeLine("</head>"); // NON-NLS
        writeLine("<body>"); // NON-NLS
        writeLine("  <table>"); // NON-NLS
        writeLine("    <tr>"); // NON-NLS
        writeLine("      <td colspan=\"2\" class=\"filename\">" + HtmlUtil.escapeHtml(leftName, true) + "</td>"); // NON-NLS
        writeLine("      <td colspan=\"2\" class=\"filename\">" + HtmlUtil.escapeHtml(rightName, true) + "</td>"); // NON-NLS
        writeLine("    </tr>"); // NON-NLS
    }

    private void writeLine(String str) {
        write(str);
        write(newline);
    }

    private void write(String text) {
        if (ioException != null) {
            return;
        }
        try {
            writer.write(text);
        }
        catch (IOException e) {
            ioException = e;
        }
    }

    private void writeLineNumber(int lineNumber) {
        write("<td class=\"lineNumber\">");
        // Line numbers of zero or below, as passed for a missing side, leave the cell empty.
        if (lineNumber > 0) {
            write(String.valueOf(lineNumber));
        }
        write("</td>");
    }

    private void writeCell(String text, String style) {
        write("<td class=\"");
        write(style);
        write("\">");

        // Without wrapping the whole escaped text goes in one cell. With wrapping the text is cut
        // into wrapWidth-character chunks joined by <br>; width 12 and 30 characters gives chunks
        // 0-12, 12-24 and the remaining 24-30.
        if (wrapWidth < 0) {
            write(HtmlUtil.escapeHtml(text, true));
        }
        else {
            int start = 0;
            int end = start + wrapWidth;
            while (end < text.length()) {
                write(HtmlUtil.escapeHtml(text.substring(start, end), true));
                write("<br>");
                start = end;
                end = start + wrapWidth;
            }
            write(HtmlUtil.escapeHtml(text.substring(start), true));
        }
        write("</td>");
    }

    private void writeRow(@Nullable String leftText, @Nullable String rightText, int leftLineNumber, int rightLineNumber,
            String leftStyle, String rightStyle) {
        writeLine("      <tr>");

        // A null side still gets a line-number cell and an empty text cell, keeping every row at
        // four cells so the columns line up.
        if (leftText != null) {
            leftText = expandTabs(leftText);
            writeLineNumber(leftLineNumber);
            writeCell(leftText, leftStyle);
        }
        else {
            writeLineNumber(-1);
            writeCell("", leftStyle);
        }

        if (rightText != null) {
            rightText = expandTabs(rightText);
            writeLineNumber(rightLineNumber);
            writeCell(rightText, rightStyle);
        }
        else {
            writeLineNumber(-1);
            writeCell("", rightStyle);
        }

        // Ends the row's cell output with a newline before the closing row tag.
        writeLine("");
        writeLine("      </tr>");
    }

    private String expandTabs(String text) {
        // Text without tabs is returned as is, avoiding the buffer copy.
        if (!StringUtils.containsChar(text, '\t')) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length() * tabWidth);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\t') {
                result.append(c);
                continue;
            }
            // Pads to the next multiple of tabWidth measured on the output built so far; with
            // width 4, "ab" then a tab then "c" has 2 characters before the tab, so 2 spaces are
            // added, giving "ab  c".
            int count = tabWidth - result.length() % tabWidth;
            while (count-- > 0) {
                result.append(' ');
            }
        }
        return result.toString();
    }
}
