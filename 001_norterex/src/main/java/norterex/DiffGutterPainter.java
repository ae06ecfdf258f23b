/*
 * Paints the left margin of a styled text as a line-number gutter. paint fills the margin and
 * draws a one-pixel separator at its right edge. It then right-aligns numbers from the
 * ChangeLineSource for the visible lines, drawn over a highlight for the current line, and last
 * draws one-pixel rows at line boundaries in colors from the TextStyleProvider. computeWidth gives
 * the margin width those numbers need. setLineNumbers and setCurrentLine change what the next
 * paint shows, but only setCurrentLine asks for a redraw itself.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

final class DiffGutterPainter {
    private final TextStyleProvider colors;

    private final SpacedStyledText styledText;

    private final DiffColorScheme theme;

    private final int padding;

    @Nullable
    private ChangeLineSource lineNumbers;

    private int currentLine = -1;

    public DiffGutterPainter(TextStyleProvider colors, SpacedStyledText styledText, DiffColorScheme theme) {
        this.colors = colors;
        this.styledText = styledText;
        this.theme = theme;
        // Padding grows with the DPI factor: a factor of 2 gives 10 pixels.
        padding = 5 * WidgetUtils.getDpiFactorOf(styledText);
    }

    public void setLineNumbers(@Nullable ChangeLineSource lineNumbers) {
        this.lineNumbers = lineNumbers;
    }

    public void paint(Event e) {
        int width = styledText.getLeftMargin();
        int startLine = styledText.getLineIndex(e.y);
        int endLine = styledText.getLineCount();
        int bottomY = e.y + e.height;

        if (width > 0) {
            if (width > 1) {
                e.gc.setBackground(theme.getHoverColor());
                e.gc.fillRectangle(0, e.y, width - 1, e.height);
            }

            e.gc.setBackground(theme.getControlColor(styledText.getParent()));
            e.gc.fillRectangle(width - 1, e.y, 1, e.height);
        }

        if (lineNumbers == null) {
            return;
        }
        // Clamping to the source's count keeps toDataIndex within the source when the text has
        // more lines than it.
        endLine = Math.min(endLine, lineNumbers.getCount());

        int numberHeight = e.gc.stringExtent("0").y;
        // Centers the digits in the line: a line height of 20 and a digit height of 15 give (20 -
        // 15 + 1) / 2 = 3 pixels down.
        int yOffset = (styledText.getLineHeight() - numberHeight + 1) / 2;
        e.gc.setForeground(theme.getErrorColor());

        for (int line = startLine; line < endLine; line++) {
            int y = styledText.getLinePixel(line);

            if (y >= bottomY) {
                break;
            }

            if (line == currentLine) {
                CurrentLineHighlighter.drawHighlight(line, y, width - 1, styledText, theme, e.gc);
            }

            int number = lineNumbers.toDataIndex(line);
            // Negative indexes are skipped, so those lines show no number; the others show index +
            // 1.
            if (number >= 0) {
                WidgetUtils.drawStringRightAligned(
                    String.valueOf(number + 1),
                    width - padding, y + yOffset,
                    e.gc
                );
            }
        }

        // Each iteration first closes the previous line with a row in that line's background color
        // at y - 1, then marks the top row of the current line in its highlight color if it has
        // one. Because the bottomY check comes after the closing row, the last visible line still
        // gets its bottom edge.
        Color lastColor = null;
        for (int line = startLine; line < endLine; line++) {
            int y = styledText.getLinePixel(line);

            if (lastColor != null) {
                int lastY = y - 1;
                e.gc.setBackground(lastColor);
                e.gc.fillRectangle(0, lastY, width, 1);
            }

            if (y >= bottomY) {
                break;
            }

            Color newColor = colors.getHighlightColor(line, false);
            if (newColor != null) {
                e.gc.setBackground(newColor);
                e.gc.fillRectangle(0, y, width, 1);
            }

            lastColor = colors.getBackgroundColor(line, false);
        }
    }

    public int computeWidth() {
        if (lineNumbers == null) {
            return 0;
        }
        int count = lineNumbers.getCount();
        int maxNumber = 0;
        for (int change = 0; change < count; change++) {
            int number = lineNumbers.toDataIndex(change);
            maxNumber = Math.max(maxNumber, number);
        }
        // The largest shown number is the largest index plus one; with no lines it is 1, which
        // still reserves one digit.
        maxNumber += 1;

        org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(styledText);
        try {
            // Ten one-digit lines measure as wide as the widest digit, so every digit place gets
            // that width: a 7-pixel digit, 3 digits and padding 5 give 21 + 10 = 31.
            return gc.textExtent("0\n1\n2\n3\n4\n5\n6\n7\n8\n9").x * String.valueOf(maxNumber).length() + 2 * padding;
        } finally {
            gc.dispose();
        }
    }

    public void setCurrentLine(int line) {
        if (line == currentLine) {
            return;
        }

        currentLine = line;

        int width = styledText.getLeftMargin();
        int height = styledText.getSize().y;
        // The whole margin strip is redrawn, so both the old and the new current line get
        // repainted.
        styledText.redraw(0, 0, width, height, false);
    }
}
