package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the gutter of the unified view into the left margin of its text: an arrow column for
 * taking changes over, the left and the right line numbers, the current-line highlight and the
 * separator. A click on an arrow goes to the gutter source.
 */
final class CurrentLineHighlighter {

    /**
     * Fills the gutter part of the current line when the scheme highlights the current line.
     */
    static void drawHighlight(int line, int y, int width, @NotNull StyledText styledText, @NotNull DiffColorScheme theme, @NotNull GC gc) {
        // Only dark schemes get the fill; otherwise nothing is drawn.
        if (!theme.isDarkTheme()) {
            return;
        }
        gc.setBackground(theme.getGridColor());
        // Height of this particular line, read at its start offset, so lines of differing height
        // are filled completely.
        gc.fillRectangle(0, y, width, styledText.getLineHeight(styledText.getOffsetAtLine(line)));
    }

    private final StyledText styledText;
    private final DiffColorScheme theme;
    private final CursorRequest handCursor;
    private final int padding;

    @Nullable
    private ChangesLineModel model;
    @Nullable
    private GutterSource source;
    private boolean showLeft;
    private boolean showRight;
    /**
     * Width of one line-number column, measured when the model is set.
     */
    private int numberWidth;
    /**
     * Starts at -1, which matches no line, so no highlight is drawn until a line is set.
     */
    private int currentLine = -1;

    CurrentLineHighlighter(@NotNull StyledText styledText, @NotNull DiffColorScheme theme, @NotNull CursorManager cursors) {
        this.styledText = styledText;
        this.theme = theme;
        // Five pixels scaled by the DPI factor, e.g. 10 at factor 2.
        this.padding = 5 * WidgetUtils.getDpiFactorOf(styledText);
        this.handCursor = cursors.createLayer(SWT.CURSOR_HAND, 10, "unifiedGutterArrow");
        styledText.addListener(SWT.MouseDown, this::handleMouseDown);
        // The hand cursor is active only while the mouse is over an arrow, and is dropped when it
        // leaves the text.
        styledText.addListener(SWT.MouseMove, event -> this.handCursor.setActive(findArrow(event.x, event.y) != null));
        styledText.addListener(SWT.MouseExit, event -> this.handCursor.setActive(false));
    }

    public void setModel(@NotNull ChangesLineModel model, boolean isRight, boolean isLeft) {
        this.model = model;
        this.showLeft = isLeft;
        this.showRight = isRight;
        // Measured after the model is set, because the width depends on its largest line number,
        // and before the redraw that uses it.
        this.numberWidth = measureNumberWidth();
        redrawGutter();
    }

    public void clear() {
        this.model = null;
        // Resetting to -1 keeps a highlight from an earlier model from showing.
        this.currentLine = -1;
        redrawGutter();
    }

    public void setSource(@Nullable GutterSource source) {
        this.source = source;
        redrawGutter();
    }

    public void setLine(int line) {
        // An unchanged line needs no redraw.
        if (line == this.currentLine) {
            return;
        }
        this.currentLine = line;
        redrawGutter();
    }

    /**
     * Zero without a model, so the text starts at the left edge.
     */
    public int getMarginWidth() {
        if (this.model == null) {
            return 0;
        }
        int columns = (this.showLeft ? 1 : 0) + (this.showRight ? 1 : 0);
        // E.g. arrow column 15, both number columns 40 each: 15 + 2 * 40 + 1 = 96; the extra pixel
        // is the separator.
        return getArrowWidth() + columns * this.numberWidth + 1;
    }

    public void paint(Event e) {
        final int width = this.styledText.getLeftMargin();
        // Nothing is painted while the text has no left margin.
        if (width <= 0) {
            return;
        }
        e.gc.setBackground(this.theme.getHoverColor());
        // All but the last pixel column get the hover colour; the last one is the separator in the
        // parent's control colour.
        e.gc.fillRectangle(0, e.y, width - 1, e.height);
        e.gc.setBackground(this.theme.getControlColor(this.styledText.getParent()));
        e.gc.fillRectangle(width - 1, e.y, 1, e.height);

        final ChangesLineModel model = this.model;
        if (model == null) {
            return;
        }
        // Lines beyond either the text or the model get no numbers or arrows.
        final int endLine = Math.min(this.styledText.getLineCount(), model.getCount());
        final int bottomY = e.y + e.height;
        final int numberHeight = e.gc.stringExtent("0").y;
        // Centres the digits in the line: line height 20, digit height 15 gives (20 - 15 + 1) / 2
        // = 3.
        final int yOffset = (this.styledText.getLineHeight() - numberHeight + 1) / 2;
        final int arrowWidth = getArrowWidth();
        final int numberWidth = this.numberWidth;
        final int lineWidth = WidgetUtils.getDpiFactorOf(this.styledText);

        // Starts at the first line touched by the damaged area and stops once a line begins below
        // it.
        for (int line = this.styledText.getLineIndex(e.y); line < endLine; line++) {
            final int y = this.styledText.getLinePixel(line);
            if (y >= bottomY) {
                break;
            }
            if (line == this.currentLine) {
                drawHighlight(line, y, width - 1, this.styledText, this.theme, e.gc);
            }

            e.gc.setForeground(this.theme.getErrorColor());
            // right is the right edge of the column being drawn; numbers are right-aligned one
            // padding inside it.
            int right = arrowWidth;
            if (this.showLeft) {
                right += numberWidth;
                // Left numbers come from toDataIndex, right ones from getNextLineIndex; both are
                // shown 1-based.
                final int number = model.toDataIndex(line);
                // A negative index means the line has no number on that side.
                if (number >= 0) {
                    WidgetUtils.drawStringRightAligned(String.valueOf(number + 1), right - this.padding, y + yOffset, e.gc);
                }
            }
            if (this.showRight) {
                right += numberWidth;
                final int number = model.getNextLineIndex(line);
                if (number >= 0) {
                    WidgetUtils.drawStringRightAligned(String.valueOf(number + 1), right - this.padding, y + yOffset, e.gc);
                }
            }

            final Boolean arrow = getArrowAt(line);
            if (arrow != null) {
                e.gc.setForeground(this.theme.getTextColor());
                final int centerY = y + this.styledText.getLineHeight() / 2;
                // The bracket is centred horizontally in the arrow column.
                ConnectorPanel.drawBracket(e.gc, arrowWidth / 2, centerY, !arrow, lineWidth);
            }
        }
    }

    /**
     * An arrow stands on the first left line of a change (taking the left lines over) and on its
     * first right line (taking the right lines over). Null for no arrow.
     */
    @Nullable
    private Boolean getArrowAt(int line) {
        final ChangesLineModel model = this.model;
        // Without a source there are no arrows, matching the zero arrow width.
        if (model == null || this.source == null) {
            return null;
        }
        final LineChange change = model.getStripeInfo(line);
        if (change == null) {
            return null;
        }
        if (line == change.getFirstStart() && change.getFirstStart() < change.getSecondStart()) {
            return Boolean.TRUE;
        }
        if (line == change.getSecondStart() && change.getSecondStart() < change.getSecondEnd()) {
            return Boolean.FALSE;
        }
        return null;
    }

    @Nullable
    private Boolean findArrow(int x, int y) {
        // Only positions inside the arrow column count; its width is zero without a source, so
        // nothing matches then.
        if (this.model == null || x < 0 || x >= getArrowWidth()) {
            return null;
        }
        final int line = this.styledText.getLineIndex(y);
        return getArrowAt(line);
    }

    private void handleMouseDown(Event event) {
        // Only the primary button applies a change.
        if (event.button != 1) {
            return;
        }
        final Boolean left = findArrow(event.x, event.y);
        final GutterSource source = this.source;
        final ChangesLineModel model = this.model;
        if (left == null || source == null || model == null) {
            return;
        }
        // The change is looked up again for the clicked line and handed to the source with the
        // side.
        final LineChange change = model.getStripeInfo(this.styledText.getLineIndex(event.y));
        if (change != null) {
            source.applyChange(change, left);
        }
    }

    private int getArrowWidth() {
        // 10 pixels scaled by the DPI factor plus padding, e.g. 15 at factor 1 with padding 5;
        // zero without a source hides the column.
        return this.source != null ? 10 * WidgetUtils.getDpiFactorOf(this.styledText) + this.padding : 0;
    }

    /**
     * E.g. largest index 99 gives number 100, three digits; digit width 8 and padding 5 give 8 * 3
     * + 10 = 34.
     */
    private int measureNumberWidth() {
        final ChangesLineModel model = this.model;
        int maxNumber = 0;
        if (model != null) {
            for (int line = 0, count = model.getCount(); line < count; line++) {
                // Largest 0-based index on either side; an empty model leaves 0, giving a
                // one-digit width.
                maxNumber = Math.max(maxNumber, Math.max(model.toDataIndex(line), model.getNextLineIndex(line)));
            }
        }
        // The GC is disposed in finally, also when measuring throws.
        final GC gc = new GC(this.styledText);
        try {
            // The widest digit times the digit count of the largest 1-based number.
            return gc.textExtent("0\n1\n2\n3\n4\n5\n6\n7\n8\n9").x * String.valueOf(maxNumber + 1).length() + 2 * this.padding;
        } finally {
            gc.dispose();
        }
    }

    private void redrawGutter() {
        final int width = this.styledText.getLeftMargin();
        if (width > 0) {
            // Redraws only the gutter strip over the full height, without clearing the background
            // first.
            this.styledText.redraw(0, 0, width, this.styledText.getSize().y, false);
        }
    }
}
