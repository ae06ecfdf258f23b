/*
 * Base for read-only diff text views: it builds a scrolling StyledText, attaches caret, focus,
 * resize and horizontal-scroll listeners, and tracks which line holds the caret. Caret moves and
 * focus changes all go through handleTextEvent, which updates currentLine, repaints the old and
 * new line backgrounds, passes the highlighted line to the subclass and notifies the optional
 * listeners. Subclasses supply per-line colors, the change index of a line and whether a line
 * counts as changed; caret visibility and background painting depend on these. revealLine scrolls
 * vertically, then horizontally according to SCROLL_OPTION, and finally places the caret.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TextViewBase {

    /**
     * One option instance shared by all views; revealLine reads its value on each call, so a
     * changed setting takes effect without a restart.
     */
    private static final IntegerProperty SCROLL_OPTION = new ScrollHorizontallyOption();

    private final ScrollPositionTracker scroller;
    protected final DiffColorScheme colorScheme;
    protected final SpacedStyledText textWidget;
    /**
     * Kept so that updateCaretVisibility can put the caret back after hiding it with a null caret.
     */
    private final Caret caret;
    private CaretListener caretListener;
    private int margin;
    private MenuItemProvider caretHandler;
    private Runnable caretMovedAction;
    private IntConsumer lineChangeListener;
    /**
     * Caret line as of the last CaretMoved event; it starts at 0 and only handleTextEvent changes
     * it.
     */
    private int currentLine;
    /**
     * Set on FocusIn and cleared on FocusOut; while false, the current line gets no highlight.
     */
    private boolean focused;

    protected abstract void setLineHighlight(int line);

    protected abstract @Nullable Color getLineColor(int line);

    protected abstract int findChangeAt(int line);

    protected abstract boolean isLineChanged(int line);

    protected TextViewBase(Composite container, DiffColorScheme colorScheme, FontSettings fontSettings) {
        this.colorScheme = colorScheme;

        // Create text widget
        final int style = SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY;
        this.textWidget = new SpacedStyledText(container, style);
        ThemeUtils.setSkinClass("own", this.textWidget);
        // Starts with the shadow background; subclasses switch to the selection color once content
        // is shown.
        applyBackground(false);
        // The widget's own caret is captured here, before any code can replace it with null.
        this.caret = this.textWidget.getCaret();
        Sizes.configureTextWidget(this.textWidget);

        // Refresh text widget when scrolled horizontally
        this.textWidget.getHorizontalBar().addListener(
            SWT.Selection,
            event -> {
                final Rectangle clientArea = this.textWidget.getClientArea();
                // The final false redraws without clearing the background, so the whole visible
                // area is painted again at the new horizontal offset.
                this.textWidget.redraw(0, 0, clientArea.width, clientArea.height, false);
            });
        WidgetFactory.bindStyledTextKeys(this.textWidget);

        KeyAction.bindAll(this.textWidget, fontSettings);
        this.scroller = new ScrollPositionTracker(this.textWidget);
        LineTextEditor.attachContextMenu(this.textWidget, () -> this.caretHandler);

        // A single listener serves three event types, and handleTextEvent tells them apart by
        // event.type.
        final Listener listener = event -> handleTextEvent(event);
        this.textWidget.addListener(ST.CaretMoved, listener);
        this.textWidget.addListener(SWT.FocusIn, listener);
        this.textWidget.addListener(SWT.FocusOut, listener);
        // The resize listener reads the widget through this owner, so it must be added after
        // textWidget is assigned.
        this.textWidget.addListener(SWT.Resize, new ResizeRedrawListener(this));
    }

    public final StyledText getTextWidget() {
        return this.textWidget;
    }

    public boolean isFocused() {
        return this.textWidget.isFocusControl();
    }

    public final void setTabWidth(int width) {
        this.textWidget.setTabs(width);
    }

    protected final int getMargin() {
        return this.margin;
    }

    public final void setMargin(int width) {
        this.margin = width;
        // Subclass paint code reads the margin through getMargin, so a redraw is needed for a new
        // width to show.
        this.textWidget.redraw();
    }

    protected final void applyBackground(boolean enabled) {
        // True selects the scheme's selection color and false its shadow color.
        this.textWidget.setBackground(enabled ? this.colorScheme.getSelectionColor() : this.colorScheme.getShadowColor());
    }

    public final void applySettings(TextDisplaySettings settings) {
        setTabWidth(settings.getTabSize());
        setMargin(settings.getWhitespaces());
    }

    public void scheduleScroll(Runnable action) {
        this.scroller.addScrollListener(action);
    }

    public boolean scrollIntoView(int line) {
        return this.scroller.setScrollPosition(line);
    }

    public void setCaretHandler(MenuItemProvider handler) {
        this.caretHandler = handler;
    }

    protected final @NotNull Color[] getLineColors(int lineIndex, int lineLength, StyleColorResolver resolver, StyledLineSource lines) {
        // SyntaxHighlighter turns the line's spans into one color per character, lineLength
        // entries in all; the assertion requires that the line has spans.
        return SyntaxHighlighter.colorsForTokens(Assertions.assertNotNull(lines.getSpans(lineIndex)), lineLength, resolver);
    }

    public void setCaretMovedAction(Runnable action) {
        this.caretMovedAction = action;
    }

    public void setLineChangeListener(IntConsumer listener) {
        this.lineChangeListener = listener;
    }

    /** @return Line within visible range */
    public int getClampedCurrentLine() {
        final IntRange visibleRange = WidgetUtils.getVisibleLineRange(this.textWidget);
        return RangeUtils.clamp(visibleRange.start, this.currentLine, visibleRange.end - 1);
    }

    public Runnable createCopyAction() {
        return () -> {
            final String text;
            final Point selection = this.textWidget.getSelection();
            if (selection.x < selection.y) {
                // StyledText.getText treats its end as inclusive, so selection 4..9 copies offsets
                // 4 through 8, which is exactly the selected text.
                text = this.textWidget.getText(selection.x, selection.y - 1);
            } else {
                // With no selection, the whole line holding the caret is copied instead.
                final int lineIndex = this.textWidget.getLineAtOffset(selection.x);
                if (lineIndex == this.textWidget.getLineCount() - 1) {
                    // Last line has no line ending
                    text = this.textWidget.getLine(lineIndex);
                } else {
                    final int start = this.textWidget.getOffsetAtLine(lineIndex);
                    final int end = this.textWidget.getOffsetAtLine(lineIndex + 1);
                    text = this.textWidget.getText(start, end - 1); // Exclude new-line
                }
            }
            DisplayManager.copyToClipboard(text);
        };
    }

    public final int getCaretPixelY() {
        final int lineIndex = this.textWidget.getLineAtOffset(this.textWidget.getCaretOffset());
        // The result is the y pixel of the caret's line within the client area, not a
        // document-wide position.
        return this.textWidget.getLinePixel(lineIndex);
    }

    public final boolean revealLine(int line, @Nullable Integer column, @Nullable Integer targetPixelY, @Nullable List segments) {
        // Returns false without scrolling or moving the caret when the line is outside 0 to
        // lineCount-1.
        if (!RangeUtils.isInRange(0, line, this.textWidget.getLineCount() - 1)) {
            // Line not in document
            return false;
        }

        final int oldY = this.textWidget.getTopPixel();
        final Rectangle clientArea = this.textWidget.getClientArea();
        int lineOffset = this.textWidget.getOffsetAtLine(line);
        // An offset equal to the character count has no text bounds, so the view simply scrolls as
        // far down as it can.
        if (lineOffset >= this.textWidget.getCharCount()) {
            // scroll to EOF
            this.textWidget.setTopPixel(Integer.MAX_VALUE);
        } else {
            // compute scroller Y
            final Rectangle bounds;
            try {
                bounds = this.textWidget.getTextBounds(lineOffset, lineOffset);
            } catch (IllegalArgumentException ex) {
                // The failing line and offset are reported together with their totals to make the
                // mismatch visible.
                throw new LocalizedException("line=" + line + "/" + this.textWidget.getLineCount() + ", "
                    + "offset=" + lineOffset + "/" + this.textWidget.getCharCount());
            }

            // If scroller would be outside top/bottom/25% area, first move it to middle
            if (bounds.y + bounds.height < clientArea.y + clientArea.height / 4
                || bounds.y > clientArea.y + clientArea.height * 3 / 4
                || targetPixelY != null) {
                int offset = targetPixelY == null
                    ? clientArea.height / 2
                    : targetPixelY;
                // bounds.y plus oldY is the line's absolute pixel; subtracting offset puts the
                // line that many pixels below the top, which is half the height by default.
                this.textWidget.setTopPixel(bounds.y - offset + oldY);
            }
        }

        if (column != null) {
            lineOffset += column;
        } else {
            // No column given, but I have horizontal scroll bar: scroll to expected lane
            if (this.textWidget.getHorizontalBar().getVisible()) {
                // This branch runs only when no column is given and the horizontal bar is visible;
                // option 0 leaves the horizontal position unchanged.
                final int horizontallyOption = SCROLL_OPTION.getValue();

                // Only the first segment counts, and it must be a LaneSegment.
                final LaneSegment segment = (LaneSegment) CollectionUtils.getFirstOrNull(segments);
                if (segment != null && horizontallyOption == 2) {
                    final int segmentStart = segment.getStart();
                    final int segmentEnd = segment.getEnd();
                    Assertions.assertTrue(segmentEnd >= segmentStart);

                    final int segmentStartPixel = this.textWidget.getLocationAtOffset(lineOffset + segmentStart).x;
                    final int segmentEndPixel = this.textWidget.getLocationAtOffset(lineOffset + segmentEnd).x;

                    // Usable width excludes the left margin, and a tenth of it serves as a margin
                    // at each side.
                    final int widgetWidth = clientArea.width - this.textWidget.getLeftMargin();
                    final int marginWidth = widgetWidth / 10;
                    // The target is the segment end, capped so the segment start stays in view.
                    // With width 1000, left margin 0, start 400 and end 1500, marginWidth is 100
                    // and the target is min(1500, 1200) = 1200.
                    final int scrollingPixel = Math.min(segmentEndPixel, segmentStartPixel + widgetWidth - 2 * marginWidth);
                    // The view scrolls so the target sits one margin from the right edge: from
                    // horizontal pixel 0, the new value is 0 + 1200 - 900 = 300.
                    setHorizontalScroll(this.textWidget.getHorizontalPixel() + scrollingPixel - (clientArea.width - marginWidth));
                    // The caret goes to the segment start rather than the line start.
                    lineOffset += segmentStart;
                } else if (horizontallyOption > 0) {
                    // Scroll to begin of line
                    setHorizontalScroll(0);
                }
            }
        }
        // The caret is placed only after scrolling, at the line start plus any column or segment
        // start.
        this.textWidget.setCaretOffset(lineOffset);
        this.textWidget.redraw();

        // Only vertical movement is reported; horizontal scrolling alone returns false.
        return this.textWidget.getTopPixel() != oldY;
    }

    public final int getCurrentLine() {
        return this.currentLine;
    }

    public final void moveCaretToLine(int line) {
        this.textWidget.setCaretOffset(this.textWidget.getOffsetAtLine(line));
    }

    protected void setHorizontalScroll(int value) {
        this.textWidget.setHorizontalPixel(value);
    }

    public void applyTheme(Action action) {
        ShortcutDispatcher.addShortcutHandler(action, this.textWidget);
    }

    public void setCaretListener(CaretListener listener) {
        this.caretListener = listener;
    }

    protected final void setContent(StyledLineSource source) {
        this.textWidget.setText(source.getTitle());
        // The widget text comes from the source's title, and the assertion requires its line count
        // to equal the source's count so that line indexes match on both.
        Assertions.assertTrue(source.getCount() == this.textWidget.getLineCount());
    }

    private void handleTextEvent(Event event) {
        if (event.type == ST.CaretMoved) {
            final int caretOffset = this.textWidget.getCaretOffset();
            final int line = this.textWidget.getLineAtOffset(caretOffset);
            // Backgrounds and listeners are touched only when the caret changes line; moves within
            // a line skip this part.
            if (line != this.currentLine) {
                final int oldLine = this.currentLine;
                this.currentLine = line;

                if (this.focused) {
                    // The old line gets its subclass color back before the new line is
                    // highlighted.
                    paintLineBackground(oldLine, false);
                    refreshLineHighlight();
                }

                if (this.lineChangeListener != null) {
                    this.lineChangeListener.accept(line);
                }

                // Caret visibility is queued through DisplayManager.asyncExec against the widget
                // rather than updated during the event.
                DisplayManager.asyncExec(
                    () -> updateCaretVisibility(),
                    this.textWidget);
            }
            // The caret listener is called only while the widget has focus and only if the line
            // maps to a change index of 0 or more; the column is the caret's offset within its
            // line.
            if (this.caretListener != null && this.textWidget.isFocusControl()) {
                int column = caretOffset - this.textWidget.getOffsetAtLine(line);
                int index = findChangeAt(line);
                if (index >= 0) {
                    this.caretListener.caretMoved(index, column, caretOffset);
                }
            }
        } else if (event.type == SWT.FocusIn) {
            this.focused = true;
            refreshLineHighlight();
            updateCaretVisibility();
            if (this.caretMovedAction != null) {
                // The caret-moved action runs on focus gain even if the caret did not move.
                this.caretMovedAction.run();
            }
        } else if (event.type == SWT.FocusOut) {
            this.focused = false;
            refreshLineHighlight();
            updateCaretVisibility();
        }
    }

    private void updateCaretVisibility() {
        // The caret is shown on changed lines or while text is selected; otherwise a null caret
        // hides it.
        final boolean show = this.textWidget.isTextSelected() || isLineChanged(this.currentLine);
        this.textWidget.setCaret(show ? this.caret : null);
    }
    private void refreshLineHighlight() {
        // Passing -1 removes the highlight while the view is unfocused.
        setLineHighlight(this.focused ? this.currentLine : -1);
        paintLineBackground(this.currentLine, this.focused);
    }

    private void paintLineBackground(int line, boolean enabled) {
        // Lines outside the document, such as -1, are ignored.
        if (line < 0 || line >= this.textWidget.getLineCount()) {
            return;
        }

        final Color color;
        // On a light theme, enabling leaves the background as it is; only a dark theme paints the
        // grid color.
        if (enabled) {
            if (!this.colorScheme.isDarkTheme()) {
                return;
            }
            color = this.colorScheme.getGridColor();
        } else {
            // Disabling restores the subclass color, where null means the widget default.
            color = getLineColor(line);
        }
        this.textWidget.setLineBackground(line, 1, color);
    }
}
