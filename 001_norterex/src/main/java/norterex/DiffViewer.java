package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of the split diff view: the text of that side with its line numbers, and the stripe bar
 * that gives an overview of the changes. The stripe bar is a separate control, so the split view
 * can place it at its outer edge.
 */
final class DiffViewer
    extends TextViewBase {

    private final ComparisonSide side;
    private final Composite parentControl;
    private final StripeBar stripeBar;
    private final DiffGutterPainter gutterPainter;
    private final StripeColorProvider stripeColors;

    @Nullable
    ChangeLineSource model;
    @Nullable
    private LineColorizer lineColorizer;
    @Nullable
    private LinePainter linePainter;

    /**
     * The text goes into a panel of its own inside the container; the stripe bar goes directly into
     * the container.
     */
    public static DiffViewer create(DiffColorScheme colorScheme, FontSettings fontSettings, Composite container, @NotNull ComparisonSide side) {
        final Composite view = WidgetFactory.createPanel(container);
        return new DiffViewer(colorScheme, fontSettings, view, container, side);
    }

    private DiffViewer(DiffColorScheme colorScheme, FontSettings fontSettings, Composite view, Composite container, @NotNull ComparisonSide side) {
        super(view, colorScheme, fontSettings);
        this.side = side;
        this.parentControl = view;
        view.setLayout(new FillLayout());

        final SideStyles styles = new SideStyles();
        final StyledTextRenderer textRenderer = new StyledTextRenderer(this.textWidget, styles, colorScheme);
        this.gutterPainter = new DiffGutterPainter(styles, this.textWidget, colorScheme);
        this.stripeBar = new StripeBar(container);
        this.stripeColors = new SideColorProvider(colorScheme, side);

        this.textWidget.addListener(
            SWT.Paint,
            event -> {
                textRenderer.paintLine(event, getMargin());
                this.gutterPainter.paint(event);
                paintMarkers(event.gc);
            });
        this.textWidget.addListener(ST.CaretMoved, event -> updateCurrentMarker());
        this.textWidget.addLineStyleListener(lineEvent ->
            textRenderer.styleLine(lineEvent, this.lineColorizer));
    }

    @NotNull
    public ComparisonSide getSide() {
        return this.side;
    }

    public StyledText getStyledText() {
        return this.textWidget;
    }

    /**
     * The panel that holds the text and its line numbers.
     */
    @NotNull
    public Control getParentControl() {
        return this.parentControl;
    }

    @NotNull
    public StripeBar getStripeBar() {
        return this.stripeBar;
    }

    public int getScrollPosition() {
        return this.textWidget.getTopPixel();
    }

    public void setFont(@Nullable Font value) {
        this.textWidget.setFont(value);
        updateMargins();
    }

    /**
     * The painter draws over the lines whose value is a text marker, as in the unified view; null
     * paints nothing.
     */
    public void setViewState(@Nullable LinePainter painter) {
        this.linePainter = painter;
        this.textWidget.redraw();
    }

    /**
     * The pixel rows of the change on this side, relative to the text, for the connector between
     * the two sides; an empty range is the line between two rows. Each end offers its button when
     * its side exists.
     */
    @NotNull
    public StripeRange computeRange(@NotNull ChangeSpan span, boolean present, boolean otherPresent) {
        final int count = this.textWidget.getLineCount();
        final int startY = lineTop(span.startFor(this.side), count);
        final int endY = lineTop(span.endFor(this.side), count) - 1;
        return new StripeRange(otherPresent, present, startY, endY, span);
    }

    public void setOverviewModel(@NotNull ChangeStripeListener listener) {
        this.stripeBar.addChangeStripeListener(listener);
    }

    /**
     * Runs onScroll whenever this view scrolls vertically, and keeps the other view at the same
     * horizontal position.
     */
    public void linkScrollWith(@NotNull DiffViewer other, @NotNull Runnable onScroll) {
        scheduleScroll(onScroll);
        this.textWidget.getHorizontalBar().addListener(
            SWT.Selection,
            event -> other.setHorizontalScroll(this.textWidget.getHorizontalPixel()));
    }

    public void clear() {
        this.model = null;
        this.lineColorizer = null;
        this.gutterPainter.setLineNumbers(null);
        this.textWidget.setText("");
        applyBackground(false);
        updateMargins();
        this.stripeBar.setData(0, null, null);
    }

    /**
     * present tells whether this side exists; changes are the spans shown in the stripe bar.
     */
    public void setModel(@NotNull ChangeLineSource model, boolean present, @Nullable List changes) {
        this.model = model;
        this.gutterPainter.setLineNumbers(model);
        // Only text lines get token colours; other lines are filled with the neutral background.
        this.lineColorizer = (line, lineLength, resolver) -> {
            if (model.getLineInfo(line) == SegmentKind.text) {
                return getLineColors(line, lineLength, resolver, model);
            }
            final Color[] colors = new Color[lineLength];
            Arrays.fill(colors, this.colorScheme.getLineNumberBackground());
            return colors;
        };
        setContent(model);
        applyBackground(present);
        // Must follow setContent because line backgrounds apply to the widget's current lines.
        for (int i = 0; i < model.getCount(); i++) {
            this.textWidget.setLineBackground(i, 1, getLineColor(i));
        }
        updateMargins();
        this.stripeBar.setData(model.getCount(), changes, this.stripeColors);
    }

    /**
     * The first line of the next or previous change, or -1 when there is none.
     */
    public int findAdjacentChange(boolean forward) {
        if (this.model == null) {
            return -1;
        }
        final int currentLine = getClampedCurrentLine();
        final ChangeSpan current = this.model.findChange(currentLine, RelativePosition.at);
        final int count = this.model.getCount();
        for (int line = currentLine; forward ? line < count : line >= 0; line += forward ? 1 : -1) {
            final ChangeSpan change = this.model.findChange(line, RelativePosition.at);
            if (change != null && change != current && change.getType() != LineChangeType.unchanged) {
                return change.startFor(this.side);
            }
        }
        return -1;
    }

    /**
     * The line whose value is the given marker, compared by identity, or -1.
     */
    public int indexOfChange(@NotNull TextSegment marker) {
        if (this.model == null) {
            return -1;
        }
        for (int i = 0, n = this.model.getCount(); i < n; ++i) {
            if (this.model.getValue(i) == marker) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void setLineHighlight(int line) {
        this.gutterPainter.setCurrentLine(line);
    }

    @Override
    protected @Nullable Color getLineColor(int line) {
        final ChangeSpan change = getChange(line);
        if (change == null) {
            return null;
        }
        // The boolean tells whether the line has inner-line changes.
        final boolean hasItems = this.model.getItems(line) != null;
        return this.side.isLeft()
            ? this.colorScheme.getRemovedBackground(hasItems)
            : this.colorScheme.getAddedBackground(hasItems);
    }

    @Override
    protected int findChangeAt(int line) {
        return this.model != null ? this.model.toDataIndex(line) : -1;
    }

    @Override
    protected boolean isLineChanged(int line) {
        return getChange(line) != null;
    }

    /**
     * The change that covers the line, when it is not an unchanged span.
     */
    @Nullable
    private ChangeSpan getChange(int line) {
        if (this.model == null || line < 0 || line >= this.model.getCount()) {
            return null;
        }
        final ChangeSpan change = this.model.findChange(line, RelativePosition.at);
        return change != null && change.getType() != LineChangeType.unchanged ? change : null;
    }

    /**
     * The top of the line; a line past the end gives the bottom of the last one.
     */
    private int lineTop(int line, int count) {
        if (line < count) {
            return this.textWidget.getLinePixel(line);
        }
        return this.textWidget.getLinePixel(count - 1) + this.textWidget.getLineHeight();
    }

    private void paintMarkers(@NotNull GC gc) {
        final ChangeLineSource lines = this.model;
        final LinePainter painter = this.linePainter;
        if (lines == null || painter == null) {
            return;
        }
        final int first = this.textWidget.getTopIndex();
        final int last = this.textWidget.getLineIndex(this.textWidget.getClientArea().height - 1);
        final int count = Math.min(lines.getCount(), this.textWidget.getLineCount());
        final int x = this.textWidget.getLeftMargin();
        for (int line = Math.max(0, first); line <= last && line < count; line++) {
            if (lines.getValue(line) instanceof TextSegment segment) {
                painter.paint(line, x, this.textWidget.getLinePixel(line), segment, gc);
            }
        }
    }

    private void updateCurrentMarker() {
        final ChangeLineSource lines = this.model;
        final LinePainter painter = this.linePainter;
        if (lines == null || painter == null) {
            return;
        }
        final int line = this.textWidget.getLineAtOffset(this.textWidget.getCaretOffset());
        final Object value = line < lines.getCount() ? lines.getValue(line) : null;
        painter.setCurrentLine(value instanceof TextSegment segment ? segment : null);
    }

    private void updateMargins() {
        // Text starts after the line numbers.
        this.textWidget.setMargins(this.gutterPainter.computeWidth(), 0, 0, 0);
    }

    /**
     * The side's colours for the renderer and the line-number gutter: inner-line changes and the
     * edges of changed blocks.
     */
    private final class SideStyles implements TextStyleProvider {
        @Override
        public Color getSelectionColor(boolean focus) {
            return colorScheme.getSelectionColor();
        }

        @Nullable
        @Override
        public Color getStyleColor(int styleId) {
            return null;
        }

        /**
         * The first line of a changed block draws its top edge.
         */
        @Nullable
        @Override
        public Color getHighlightColor(int lineIndex, boolean selected) {
            final ChangeSpan change = getChange(lineIndex);
            if (change == null || (lineIndex > 0 && getChange(lineIndex - 1) == change)) {
                return null;
            }
            return side.isLeft() ? colorScheme.getRemovedColor() : colorScheme.getAddedColor();
        }

        /**
         * The last line of a changed block draws its bottom edge.
         */
        @Nullable
        @Override
        public Color getBackgroundColor(int lineIndex, boolean selected) {
            final ChangeSpan change = getChange(lineIndex);
            if (change == null || getChange(lineIndex + 1) == change) {
                return null;
            }
            return side.isLeft() ? colorScheme.getRemovedColor() : colorScheme.getAddedColor();
        }

        @Override
        public List getLinesAt(int lineIndex) {
            final List segments = getChange(lineIndex) != null ? model.getItems(lineIndex) : null;
            if (segments == null) {
                return Collections.emptyList();
            }
            final Color fill = side.isLeft() ? colorScheme.getInlineLeftColor(false) : colorScheme.getInlineRightColor(false);
            final List result = new ArrayList(segments.size());
            for (LaneSegment s : (List<LaneSegment>) segments) {
                result.add(new HighlightStyle(s.getStart(), s.getEnd(), fill, fill, s.isSplit()));
            }
            return result;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Nullable
        @Override
        public String getTooltip(SpacedStyledText widget, int lineIndex, boolean inMargin) {
            return null;
        }

        @NotNull
        @Override
        public Color getDefaultForeground() {
            return colorScheme.getTextColor();
        }

        @NotNull
        @Override
        public Color getDefaultBackground() {
            return colorScheme.getSelectionColor();
        }
    }
}
