package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the meta lines of a line model over its text widget: a collapsed block shows how many
 * lines it hides and expands on a click, and any other marker goes to the line painter. The italic
 * font of the collapsed blocks is derived from the widget's font and handed to the font holder,
 * which owns and disposes it.
 */
abstract class AbstractLineRenderer<T> {
    private final SpacedStyledText textWidget;
    private final DiffColorScheme colorScheme;
    private final Expandable expandable;
    private final CursorRequest handCursor;
    private final ObjectHolder fontHolder;
    @Nullable
    private LinePainter painter;
    @Nullable
    private T lines;

    protected abstract int countLines(@NotNull T lines);

    @Nullable
    protected abstract Object getLine(int lineIndex, @NotNull T lines);

    protected AbstractLineRenderer(@NotNull SpacedStyledText textWidget, @NotNull DiffColorScheme colorScheme, @NotNull Expandable expandable,
                                   @NotNull CursorManager cursors, @NotNull ObjectHolder fontHolder) {
        this.textWidget = textWidget;
        this.colorScheme = colorScheme;
        this.expandable = expandable;
        this.fontHolder = fontHolder;
        // The hand cursor shows only while the pointer is over a collapsed block and goes off when
        // the pointer leaves the widget.
        this.handCursor = cursors.createLayer(SWT.CURSOR_HAND, 10, "collapsedLines");
        textWidget.addListener(SWT.MouseDown, this::handleMouseDown);
        textWidget.addListener(SWT.MouseMove, event -> this.handCursor.setActive(findBlock(event.x, event.y) != null));
        textWidget.addListener(SWT.MouseExit, event -> this.handCursor.setActive(false));
        textWidget.addListener(ST.CaretMoved, event -> updateCurrentLine());
    }

    public void setPainter(@Nullable LinePainter painter) {
        this.painter = painter;
        // Redraws at once so the new painter's markers appear.
        this.textWidget.redraw();
    }

    public void setModel(@Nullable T lines) {
        // Unlike setPainter, this does not redraw; the new model shows with the next paint.
        this.lines = lines;
    }

    public void paintLines(int firstLine, int lastLine, @NotNull Rectangle clientArea, @NotNull Event event) {
        final T lines = this.lines;
        if (lines == null) {
            return;
        }
        // The model and the widget can differ in line count, so only the lines both have are
        // painted.
        final int count = Math.min(countLines(lines), this.textWidget.getLineCount());
        final int x = this.textWidget.getLeftMargin();
        for (int line = Math.max(0, firstLine); line <= lastLine && line < count; line++) {
            final Object value = getLine(line, lines);
            final int y = this.textWidget.getLinePixel(line);
            if (value instanceof MetaBlock block) {
                paintCollapsed(block, x, y, clientArea, event.gc);
            } else if (value instanceof TextSegment segment && this.painter != null) {
                this.painter.paint(line, x, y, segment, event.gc);
            }
        }
    }

    private void paintCollapsed(@NotNull MetaBlock block, int x, int y, @NotNull Rectangle clientArea, @NotNull GC gc) {
        final Font oldFont = gc.getFont();
        gc.setFont(getCollapsedFont());
        gc.setForeground(this.colorScheme.getErrorColor());
        // For example, a block of 1 line reads "1 hidden line" and one of 3 lines "3 hidden
        // lines", each between two ellipsis marks.
        final String text = "\u22ef " + block.getLineCount() + (block.getLineCount() == 1 ? " hidden line" : " hidden lines") + " \u22ef";
        final Point size = gc.stringExtent(text);
        // The text is centered in the client area, but never starts left of the text margin when
        // the area is narrow.
        final int textX = Math.max(x, clientArea.x + (clientArea.width - size.x) / 2);
        final int textY = y + (this.textWidget.getLineHeight() - size.y) / 2;
        gc.drawString(text, textX, textY, true);
        // The old font is restored because the same gc goes on to paint the other lines.
        gc.setFont(oldFont);
    }

    @NotNull
    private Font getCollapsedFont() {
        Font font = (Font) this.fontHolder.getValue();
        // The font is created once and kept by the holder; it is made again only when the holder
        // is empty or its font was disposed.
        if (font == null || font.isDisposed()) {
            // getFontData returns copies, so making them italic leaves the widget's font
            // unchanged.
            final FontData[] data = this.textWidget.getFont().getFontData();
            for (FontData each : data) {
                each.setStyle(each.getStyle() | SWT.ITALIC);
            }
            font = new Font(this.textWidget.getDisplay(), data);
            this.fontHolder.accept(font);
        }
        return font;
    }

    @Nullable
    private MetaBlock findBlock(int x, int y) {
        final T lines = this.lines;
        // A point in the margin left of the text is never on a block.
        if (lines == null || x < this.textWidget.getLeftMargin()) {
            return null;
        }
        final int line = this.textWidget.getLineIndex(y);
        // Lines beyond the model give no block.
        if (line >= countLines(lines)) {
            return null;
        }
        final Object value = getLine(line, lines);
        return value instanceof MetaBlock block ? block : null;
    }

    private void handleMouseDown(@NotNull Event event) {
        // Only the first mouse button expands a block.
        if (event.button != 1) {
            return;
        }
        final MetaBlock block = findBlock(event.x, event.y);
        if (block != null) {
            this.expandable.expand(new ExpandRequest(this.textWidget.getLineIndex(event.y), block.getStart(), block.getEnd()));
        }
    }

    private void updateCurrentLine() {
        final T lines = this.lines;
        final LinePainter painter = this.painter;
        if (lines == null || painter == null) {
            return;
        }
        final int line = this.textWidget.getLineAtOffset(this.textWidget.getCaretOffset());
        final Object value = line < countLines(lines) ? getLine(line, lines) : null;
        // A line that is not a text segment, such as a collapsed block, clears the current line.
        painter.setCurrentLine(value instanceof TextSegment segment ? segment : null);
    }
}
