/*
 * Shows a ChangesLineModel as a unified diff in one text widget, with a gutter painter, a line
 * renderer and a stripe bar above and below the text. showDiff hands the model to the renderer,
 * gutter, line colorizer and stripe bars and paints every line background, and clear resets all of
 * these. On each paint, custom content is drawn, and when the first or last visible line changes,
 * each stripe bar's selection is moved to the data indexes of the visible lines. Navigation
 * methods search change blocks or TextSegment markers relative to the clamped caret line and then
 * call revealLine.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UnifiedDiffView
    extends TextViewBase {

    private final CursorManager unifiedOptions;
    private final CurrentLineHighlighter gutterPainter;
    private final AbstractLineRenderer lineRenderer;
    private final StripeBar topPane;
    private final StripeBar bottomPane;
    private final StripeColorProvider leftColors;
    private final StripeColorProvider rightColors;

    /**
     * Visible line range seen by the last paint; Integer.MAX_VALUE marks it unknown so that the
     * next paint resyncs both stripe bars.
     */
    private int cachedFirstLine;
    private int cachedLastLine;
    @Nullable
    private LineColorizer lineColorizer;

    /**
     * Package-visible because UnifiedHighlighter reads it; null after clear and before the first
     * showDiff.
     */
    @Nullable
    ChangesLineModel model;

    public static UnifiedDiffView create(DiffColorScheme colorScheme, FontSettings fontSettings, ObjectHolder objectHolder, Composite container, Expandable expandable) {
        final Composite view = WidgetFactory.createPanel(container);
        return new UnifiedDiffView(colorScheme, fontSettings, objectHolder, view, expandable);
    }

    private UnifiedDiffView(DiffColorScheme colorScheme, FontSettings fontSettings, ObjectHolder objectHolder, Composite container, Expandable expandable) {
        super(container, colorScheme, fontSettings);

        // Resetting here makes the first paint sync both stripe bars.
        resetCachedRange();

        final ChangesColorProvider changeColors = new ChangesColorProvider(this);
        final StyledTextRenderer textRenderer = new StyledTextRenderer(this.textWidget, changeColors, colorScheme);

        this.unifiedOptions = new CursorManager("changesUnified");
        this.unifiedOptions.addControl(getTextWidget());

        this.gutterPainter = new CurrentLineHighlighter(
            this.textWidget,
            colorScheme,
            this.unifiedOptions);

        this.topPane = new StripeBar(container);
        this.bottomPane = new StripeBar(container);
        this.leftColors = new SideColorProvider(colorScheme, ComparisonSide.LEFT);
        this.rightColors = new SideColorProvider(colorScheme, ComparisonSide.RIGHT);
        this.lineRenderer = new UnifiedLineRenderer(this, this.textWidget, colorScheme, expandable, this.unifiedOptions, objectHolder);

        this.textWidget.addListener(
            SWT.Paint,
            event -> {
                // Painting happens in layers: styled text backgrounds first, then the gutter, then
                // the line renderer over the visible lines.
                textRenderer.paintLine(event, getMargin());
                this.gutterPainter.paint(event);
                // The line indexes at pixel 0 and at height-1 are the top and bottom visible
                // lines.
                final int firstLine = this.textWidget.getLineIndex(0);
                final Rectangle clientArea = this.textWidget.getClientArea();
                final int lastLine = this.textWidget.getLineIndex(clientArea.height - 1);
                this.lineRenderer.paintLines(firstLine, lastLine, clientArea, event);

                updateRange(firstLine, lastLine);
            });
        this.textWidget.addLineStyleListener(lineEvent ->
            textRenderer.styleLine(lineEvent, this.lineColorizer));

        // The container lays out the top bar, the centered text widget and the bottom bar in one
        // column.
        final LayoutBuilder2 layoutBuilder = LayoutBuilder2.filled(container);
        layoutBuilder.add(this.topPane);
        layoutBuilder.column(1);
        layoutBuilder.addCentered(this.textWidget);
        layoutBuilder.column(1);
        layoutBuilder.add(this.bottomPane);
        container.addListener(
            SWT.Paint,
            event -> {
                final Point containerSize = container.getSize();
                // The whole container is filled with the scheme's control color on each paint.
                event.gc.setBackground(colorScheme.getControlColor(container));
                event.gc.fillRectangle(0, 0, containerSize.x, containerSize.y);
            });

        new UnifiedHighlighter(this).attach(this.textWidget);
    }

    @Override
    protected @Nullable Color getLineColor(int line) {
        if (this.model == null) {
            return null;
        }

        // Lines shared by both sides keep the default (null); left-only lines get the removed
        // background and right-only lines the added background, and the flag tells whether the
        // line has items.
        final SideChoice side = this.model.getSide(line);
        Color lineColor = null;
        if (side != SideChoice.both) {
            if (side == SideChoice.left) {
                lineColor = this.colorScheme.getRemovedBackground(this.model.getItems(line) != null);
            } else if (side == SideChoice.right) {
                lineColor = this.colorScheme.getAddedBackground(this.model.getItems(line) != null);
            }
        }
        return lineColor;
    }

    @Override
    protected void setLineHighlight(int line) {
        this.gutterPainter.setLine(line);
    }

    @Override
    protected int findChangeAt(int line) {
        if (this.model == null) {
            return -1;
        }

        // The getNextLineIndex mapping is preferred, and toDataIndex is used only when it is
        // negative; -1 results when neither maps.
        final int next = this.model.getNextLineIndex(line);
        return next >= 0
            ? next
            : this.model.toDataIndex(line);
    }

    @Override
    protected boolean isLineChanged(int line) {
        // Only lines of kind text count as changed, which decides whether the caret is shown.
        return this.model != null && this.model.getKind(line) == SegmentKind.text;
    }

    public void setLines(@NotNull LinePainter painter) {
        this.lineRenderer.setPainter(painter);
    }

    public int getScrollPosition() {
        return this.textWidget.getTopPixel();
    }

    public StyledText getStyledText() {
        return this.textWidget;
    }

    public void bindScrollPanes(DiffPanel owner) {
        this.topPane.addChangeStripeListener(new StripeClickHandler(this, true, owner));
        this.bottomPane.addChangeStripeListener(new StripeClickHandler(this, false, owner));
    }

    public void setFont(@Nullable Font value) {
        this.textWidget.setFont(value);
        updateMargins();
    }

    public void clear() {
        this.model = null;
        this.lineRenderer.setModel(null);
        this.gutterPainter.clear();
        this.lineColorizer = null;
        // The text is emptied and the background reset, then the margins follow the cleared
        // gutter.
        this.textWidget.setText("");
        applyBackground(false);
        updateMargins();

        resetCachedRange();
        // A count of 0 with null segments and colors empties both stripe bars.
        this.topPane.setData(0, null, null);
        this.bottomPane.setData(0, null, null);
    }

    public void showDiff(ChangesLineModel model, List segments, boolean isRight, boolean isLeft) {
        this.model = model;
        this.lineRenderer.setModel(model);
        // Text lines get syntax colors from their spans, and every character of other lines gets
        // the line-number background.
        this.lineColorizer = (line, lineLength, resolver) -> {
            if (model.getKind(line) == SegmentKind.text) {
                return getLineColors(line, lineLength, resolver, model);
            }
            final Color[] colors = new Color[lineLength];
            Arrays.fill(colors, this.colorScheme.getLineNumberBackground());
            return colors;
        };
        setContent(model);
        // The gutter redraws the text, so it takes the model once the text shows the model's lines.
        this.gutterPainter.setModel(model, isRight, isLeft);
        // The selection background is used if either side flag is set.
        applyBackground(isRight || isLeft);
        paintLineBackgrounds();
        updateMargins();

        resetCachedRange();
        // Both bars get the same segments; the left and right color providers decide where and in
        // which color each is drawn.
        this.topPane.setData(model.getCount(), segments, this.leftColors);
        this.bottomPane.setData(model.getCount(), segments, this.rightColors);
    }

    public boolean gotoChange(boolean isNext) {
        if (this.model == null) {
            return false;
        }

        // Searching from the clamped line means that a caret scrolled out of view does not decide
        // where the next change is.
        final int currentLine = this.getClampedCurrentLine();
        final LineChange change = isNext
            ? findNextBlock(currentLine)
            : findPreviousBlock(currentLine);
        // Passing 0 skips revealBlock's direction check.
        return change != null && revealBlock(change, 0);
    }

    public boolean revealBlock(LineChange change, int isNext) {
        if (this.model == null) {
            return false;
        }

        final int line = change.getSecondStart() == change.getSecondEnd()
            ? change.getFirstStart() : change.getSecondStart();
        // A negative isNext rejects blocks after the clamped caret line, and a positive one
        // rejects blocks before it. For example, isNext 1 with the caret at 40 and the block at 30
        // returns false.
        if (isNext != 0) {
            final int currentLine = getClampedCurrentLine();
            if (isNext < 0 && currentLine < line) {
                return false;
            }
            if (isNext > 0 && currentLine > line) {
                return false;
            }
        }
        // The line's items go to revealLine as segments for horizontal scrolling.
        revealLine(line, null, null, this.model.getItems(line));
        return true;
    }

    public boolean gotoNextMarker(boolean isNext) {
        if (this.model == null) {
            return false;
        }

        final int currentLine = getClampedCurrentLine();

        int line = -1;
        if (isNext) {
            // The forward scan starts one line after the caret and takes the first TextSegment
            // value.
            for (int i = currentLine + 1; i < this.model.getCount(); ++i) {
                if (this.model.getValue(i) instanceof TextSegment) {
                    line = i;
                    break;
                }
            }
        } else {
            for (int i = currentLine; i-- > 0; ) {
                if (this.model.getValue(i) instanceof TextSegment) {
                    line = i;
                    break;
                }
            }
        }
        if (line < 0) {
            return false;
        }

        revealLine(line, null, null, null);
        return true;
    }

    public void gotoMarker(TextSegment marker) {
        if (this.model == null) {
            return;
        }

        for (int i = 0, n = this.model.getCount(); i < n; ++i) {
            // The marker is matched by identity, and the first matching line is revealed.
            if (this.model.getValue(i) == marker) {
                revealLine(i, null, null, null);
                return;
            }
        }
    }

    public void setGutterSource(GutterSource gutterSource) {
        this.gutterPainter.setSource(gutterSource);
    }

    CursorManager getCursorManager() {
        return this.unifiedOptions;
    }

    @Nullable
    private LineChange findNextBlock(int currentLine) {
        if (this.model == null) {
            return null;
        }

        LineChange next = null;
        for (LineChange change : (List<LineChange>) this.model.getSegments()) {
            final int secondStart = change.getSecondStart();
            // Blocks with an empty second range that start at or before the caret line are
            // skipped, so the block just reached is not chosen again.
            if (secondStart == change.getSecondEnd() && change.getFirstStart() <= currentLine) {
                continue;
            }

            // The first block in list order whose second start lies after the caret line wins.
            if (secondStart > currentLine) {
                next = change;
                break;
            }
        }
        return next;
    }

    @Nullable
    private LineChange findPreviousBlock(int currentLine) {
        if (this.model == null) {
            return null;
        }

        LineChange previous = null;
        for (LineChange change : (List<LineChange>) this.model.getSegments()) {

            // The scan stops at the first block whose second start is at or after the caret line
            // and returns the block before it, or null if there is none.
            if (change.getSecondStart() >= currentLine) {
                break;
            }

            previous = change;
        }
        return previous;
    }

    private void resetCachedRange() {
        this.cachedFirstLine = Integer.MAX_VALUE;
        this.cachedLastLine = Integer.MAX_VALUE;
    }

    private void updateRange(int firstLine, int lastLine) {
        // Repeated paints with the same visible lines do not touch the stripe bars.
        if (this.cachedFirstLine == firstLine && this.cachedLastLine == lastLine) {
            return;
        }
        this.cachedFirstLine = firstLine;
        this.cachedLastLine = lastLine;
        syncLeftPane(firstLine, lastLine);
        syncRightPane(firstLine, lastLine);
    }

    private void syncLeftPane(int firstLine, int lastLine) {
        if (this.model == null) {
            return;
        }

        int selectFirst = -1;
        int selectLast = -1;
        int line = firstLine;
        // Finds the first visible line with a data index, then scans back from lastLine to the
        // line after it. For example, visible 10..20 with 12 mapping to 3 and 18 mapping to 7
        // gives selection 3..7, while if only 12 maps the result is 3..4.
        while (line <= lastLine) {
            final int dataIndex = this.model.toDataIndex(line++);
            if (dataIndex >= 0) {
                selectFirst = dataIndex;
                // Default to a single-line selection
                selectLast = dataIndex + 1;
                // Find last in range
                for (int i = lastLine; i >= line; --i) {
                    final int lastIndex = this.model.toDataIndex(i);
                    if (lastIndex >= 0) {
                        selectLast = lastIndex;
                        break;
                    }
                }
                break;
            }
        }

        // If no visible line maps, the first segment whose second range spans the whole visible
        // range selects the single data index at its second end.
        if (selectFirst < 0) {
            // Lines in range unchanged
            for (LineChange segment : (List<LineChange>) this.model.getSegments()) {
                final int start = segment.getSecondStart();
                final int end = segment.getSecondEnd();
                if (start <= firstLine && end >= lastLine) {
                    // Segment covers the lines in range
                    final int dataIndex = this.model.toDataIndex(end);
                    if (dataIndex >= 0) {
                        selectFirst = dataIndex;
                        selectLast = selectFirst + 1;
                    }
                    break;
                }
            }
        }

        // Both values stay -1 when nothing matches.
        this.topPane.setSelection(selectFirst, selectLast);
    }

    private void syncRightPane(int firstLine, int lastLine) {
        if (this.model == null) {
            return;
        }

        int selectFirst = -1;
        int selectLast = -1;
        int line = firstLine;
        while (line <= lastLine) {
            // Works like syncLeftPane but maps lines through getNextLineIndex for the bottom bar.
            final int dataIndex = this.model.getNextLineIndex(line++);
            if (dataIndex >= 0) {
                selectFirst = dataIndex;
                // Default to a single-line selection
                selectLast = dataIndex + 1;
                // Find last in range
                for (int i = lastLine; i >= line; --i) {
                    final int lastIndex = this.model.getNextLineIndex(i);
                    if (lastIndex >= 0) {
                        selectLast = lastIndex;
                        break;
                    }
                }
                break;
            }
        }

        if (selectFirst < 0) {
            // Lines in range unchanged
            for (LineChange segment : (List<LineChange>) this.model.getSegments()) {
                // Here a segment's span runs from its first start to its second start.
                final int start = segment.getFirstStart();
                final int end = segment.getSecondStart();
                if (start <= firstLine && end >= lastLine) {
                    // Segment covers the lines in range
                    final int dataIndex = this.model.getNextLineIndex(end);
                    if (dataIndex >= 0) {
                        selectFirst = dataIndex;
                        selectLast = selectFirst + 1;
                    }
                    break;
                }
            }
        }

        this.bottomPane.setSelection(selectFirst, selectLast);
    }

    private void paintLineBackgrounds() {
        if (this.model == null) {
            return;
        }
        // Every line gets its base color, and null resets lines shared by both sides to the widget
        // default.
        for (int i = 0; i < this.model.getCount(); i++) {
            final Color color = getLineColor(i);
            this.textWidget.setLineBackground(i, 1, color);
        }
    }

    private void updateMargins() {
        final int margin = this.gutterPainter.getMarginWidth();
        // The left margin equals the gutter width, so text starts after the gutter; the other
        // three margins are 0.
        this.textWidget.setMargins(margin, 0, 0, 0);
    }
}
